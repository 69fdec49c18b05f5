/*
 * Binds a ListView of network-disk entries followed by one trailing create row. getView chooses
 * between two row kinds. The create row's click goes to itemClickInterface.addFileOnClick. A bean
 * row's icon, checkbox and edit area depend on flags set from outside: send-file mode, parent
 * folder type, the isDepartMan and isAgencyMan roles, delete selection and the department-leave
 * folder. Checkbox clicks flip bean.isChecked in the shared list and report it through
 * mBoxClickLisnter, with at most nine choices outside delete selection. Most setters only store a
 * flag; setDepartLeaveFile, setAllCheckedBoxVisible and the data methods refresh the rows
 * themselves.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.netdisc.R;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ImgUtil;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.view.ui.DocNetdicListActivity;

import java.util.List;

public class CommDocNetdicAdapter extends BaseAdapter {

    /**
     * View type of the trailing create row; every bean row uses type 2.
     */
    public final static int TYPE_ADD_CREATE = 9;

    protected Context context;
    protected List<DocNetdicBean> data;
    /**
     * 当前编辑的item位置
     */
    protected int editPosition = -1;

    protected OnSelectBoxClickLister mBoxClickLisnter;
    protected DocNetdicAdapter.DocNetdicItemClickInterface itemClickInterface;
    /**
     * 编辑状态下隐藏多选按钮
     */
    private boolean isCheckedVisible = true;//默认可显示多选按钮
    //是否是选择转发接收方文件
    private boolean isSendFile = false;
    private boolean isHaveCreate = true;//默认创建文件夹按钮显示

    /**
     * 文件夹是否已被编辑
     */
    private boolean folderIsHasEdite = true;;

    //是否是部门加密文件
    protected boolean isDepartLeaveFile = false;
    //部门是否是管理员
    protected boolean isDepartMan = false;
    //是否是商城管理员
    protected boolean isAgencyMan = false;
    //父文件夹类型
    protected long prentFolderType = 0;


    //是否批量转发
    public boolean isAllSendFile = false;
    //是否是选择删除
    public boolean selectDelete = false;

    public CommDocNetdicAdapter(Context context, List<DocNetdicBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // One extra row for the create entry, so a null or empty list still shows it: 3 beans give
        // a count of 4, with the create row at position 3.
        return data == null ? 1 : data.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        return data == null ? null : data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is always the create row, whatever the list holds.
        return position == getCount() - 1 ? TYPE_ADD_CREATE : 2;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each view type to be below this count, so 10 covers types 2 and 9.
        return TYPE_ADD_CREATE + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Both row kinds share doc_item_layout, so a recycled view of either kind can arrive here,
        // and each visibility set below replaces what the previous row left.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.doc_item_layout, null);
            holder.docNetdicBox = (CheckBox) convertView.findViewById(R.id.doc_netdic_box);
            holder.netdicImg = (ImageView) convertView.findViewById(R.id.netdic_img);
            holder.netdicTitle = (TextView) convertView.findViewById(R.id.netdic_title);
            holder.itemRightImg = (ImageView) convertView.findViewById(R.id.item_right_img);
            holder.rl_nedic = (RelativeLayout) convertView.findViewById(R.id.rl_nedic);
            holder.item_right_edit_ll = (LinearLayout) convertView.findViewById(R.id.item_right_edit_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItemViewType(position) == TYPE_ADD_CREATE) {
            holder.netdicImg.setImageResource(R.drawable.netdic_add_bg);
            holder.docNetdicBox.setVisibility(View.INVISIBLE);
            holder.netdicTitle.setText(context.getString(R.string.netdic_create_dialog_title_name));

            holder.rl_nedic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickInterface != null) {
                        itemClickInterface.addFileOnClick();
                    }
                }
            });
            // The create row never shows the edit area.
            holder.item_right_edit_ll.setVisibility(View.GONE);

            // The create row is visible only when creation is allowed and neither send-file mode
            // nor the department-leave folder is active.
            if (isHaveCreate) {
                if (isSendFile) {
                    holder.netdicImg.setVisibility(View.GONE);
                    holder.netdicTitle.setVisibility(View.GONE);
                    holder.rl_nedic.setVisibility(View.GONE);
                }else if(isDepartLeaveFile){
                    holder.netdicImg.setVisibility(View.GONE);
                    holder.netdicTitle.setVisibility(View.GONE);
                    holder.rl_nedic.setVisibility(View.GONE);
                }else {
                    holder.netdicImg.setVisibility(View.VISIBLE);
                    holder.netdicTitle.setVisibility(View.VISIBLE);
                    holder.rl_nedic.setVisibility(View.VISIBLE);
                }
            } else {//无创建权限时隐藏创建按钮
                holder.netdicImg.setVisibility(View.GONE);
                holder.netdicTitle.setVisibility(View.GONE);
                holder.rl_nedic.setVisibility(View.GONE);
            }
        } else {
            // Bean rows map one-to-one onto data indexes, since the create row comes after them.
            final DocNetdicBean bean = data.get(position);
            if (bean == null) {
                convertView = null;
            } else {
                // A result of -1 means no fixed icon for this entry, so the image is loaded from
                // filePath instead.
                int pic = ImgUtil.getFileType(bean.fName, bean.filePath, bean);
                if(pic != -1){
                    holder.netdicImg.setImageResource(pic);
                }else{
                    ImageLoaderUtils.loadImage(context, holder.netdicImg, bean.filePath);
                }
                holder.netdicTitle.setText(bean.fName);
                holder.item_right_edit_ll.setVisibility(View.VISIBLE);

                holder.item_right_edit_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickInterface != null) {
                            itemClickInterface.onShowBottomDialog(position, bean);
                        }
                    }
                });
                /* isCheckedVisible 是指是否在编辑按钮已显示的情况下 点击了多选并且此文件为文件*/
                if (!isSendFile) {
                    // Outside send-file mode the edit area starts hidden and the parent folder
                    // type decides the rest; file checks compare fType as text with
                    // FILE_TYPE_NETDIC_FILE, ignoring case.
                    holder.item_right_edit_ll.setVisibility(View.GONE);
                    if (prentFolderType == FolderContants.FOLDER_TYPE_MYSELF) {//公共文件树管理员
                        // While multi-select is on, files show a checkbox and no edit area;
                        // folders, and every row once multi-select is off, show the edit area
                        // instead.
                        if (isCheckedVisible && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")) {
                            holder.item_right_edit_ll.setVisibility(View.GONE);
                            holder.docNetdicBox.setVisibility(View.VISIBLE);
                        } else {
                            holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                            holder.docNetdicBox.setVisibility(View.INVISIBLE);
                        }
                    } else if (prentFolderType == FolderContants.FOLDER_TYPE_DEP) {//部门文件管理员
                        // Files get a checkbox slot only for a department admin with multi-select
                        // on, and inside the department-leave folder that box stays invisible;
                        // other rows show the edit area, and their checkbox follows selectDelete.
                        if (isCheckedVisible && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "") && isDepartMan) {
                            holder.item_right_edit_ll.setVisibility(View.GONE);
                            if(isDepartLeaveFile){
                                holder.docNetdicBox.setVisibility(View.INVISIBLE);
                            }else {
                                holder.docNetdicBox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                            if (!selectDelete) {
                                holder.docNetdicBox.setVisibility(View.INVISIBLE);
                            }else {
                                holder.docNetdicBox.setVisibility(View.VISIBLE);
                            }
                        }


                        // This second pass overrides the edit-area choice above. Folders inside
                        // the department-leave folder and the entry with id DEPART_LEAVE_FILE_ID
                        // hide it. Otherwise admins see it on every row and non-admins only on
                        // files.
                        if(isDepartLeaveFile){
                            if(bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")){
                                holder.item_right_edit_ll.setVisibility(View.GONE);
                            }else{
                                holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                            }
                        }else if(bean.fId.equalsIgnoreCase(FolderContants.DEPART_LEAVE_FILE_ID)){//最近转发的特殊文件夹ID是-999 特殊处理
                            holder.item_right_edit_ll.setVisibility(View.GONE);
                        } else {
                            if (isDepartMan) {
                                holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                            }else {
                                if(bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")){
                                    holder.item_right_edit_ll.setVisibility(View.GONE);
                                }else{
                                    holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {//商城文件管理员
                        // Any other parent type is decided by isAgencyMan. With multi-select on,
                        // admins get a checkbox on files. Otherwise the edit area shows for admins
                        // and on files, and the checkbox follows selectDelete.
                        if (isCheckedVisible && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "") && isAgencyMan) {
                            holder.item_right_edit_ll.setVisibility(View.GONE);
                            holder.docNetdicBox.setVisibility(View.VISIBLE);
                        } else {
                            if (isAgencyMan) {
                                holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                            } else if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")) {
                                holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                            } else {
                                holder.item_right_edit_ll.setVisibility(View.GONE);
                            }
                            if (!selectDelete) {
                                holder.docNetdicBox.setVisibility(View.INVISIBLE);
                            }else {
                                holder.docNetdicBox.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } else {
                    // With multi-select on, files show a checkbox, except inside the
                    // department-leave folder without batch forwarding, where it is removed from
                    // the layout; folders follow selectDelete.
                    if (isCheckedVisible) {
                        holder.item_right_edit_ll.setVisibility(View.GONE);
                        if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")) {//是否是选择转发文件
                            if(isDepartLeaveFile && !isAllSendFile){
                                holder.docNetdicBox.setVisibility(View.GONE);
                            }else{
                                holder.docNetdicBox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!selectDelete) {
                                holder.docNetdicBox.setVisibility(View.INVISIBLE);
                            }else {
                                holder.docNetdicBox.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.item_right_edit_ll.setVisibility(View.VISIBLE);
                        holder.docNetdicBox.setVisibility(View.INVISIBLE);
                    }
                    // Whichever branch ran, send-file rows end with the edit area hidden.
                    holder.item_right_edit_ll.setVisibility(View.GONE);
                }

                /*判断 如果是全部转发的 就用choiceList里面的数据进行判断*/
                if (isAllSendFile) {
                    // In batch forwarding, a file already in the activity's choice list shows as
                    // checked even when bean.isChecked is false; here and in the click handler,
                    // context must be a DocNetdicListActivity.
                    boolean isChecked = ((DocNetdicListActivity) context).hasOutChoiceFile(bean.fId);
                    if (isChecked) {
                        holder.docNetdicBox.setChecked(isChecked);
                    } else {
                        holder.docNetdicBox.setChecked(bean.isChecked);
                    }
                } else {
                    holder.docNetdicBox.setChecked(bean.isChecked);
                }

                // A plain click listener is used; the CheckBox has already toggled its own state
                // before onClick runs, and the code below brings bean.isChecked in line.
                holder.docNetdicBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //非删除选择时最多选择9个文件
                        if (!selectDelete) {
                            // The limit of 9 counts the activity's choice list, not this page. At
                            // the limit only a click that would uncheck reaches the listener.
                            if (!bean.isChecked && ((DocNetdicListActivity) context).getChoiceListSize() >= 9) {
                                ToastUtils.showShortToastCenter(context.getString(R.string.netdic_choice_files_is_too_much));
                                // The box checked itself on this click, so the refresh rebinds it
                                // to the unchecked bean.
                                bean.isChecked = false;
                                notifyDataSetChanged();
                            } else {
                                bean.isChecked = !bean.isChecked;
                                if (mBoxClickLisnter != null) {
                                    // The listener receives the position and the whole shared
                                    // list, after the bean has been flipped.
                                    mBoxClickLisnter.onBoxSelectBox(position, data);
                                }
                            }
                        }else {
                            bean.isChecked = bean.isChecked?false:true;
                            if (mBoxClickLisnter != null) {
                                mBoxClickLisnter.onBoxSelectBox(position, data);
                            }
                        }
                    }
                });
                //最近转发默认隐藏勾选按钮
                if(bean.fId.equalsIgnoreCase(FolderContants.DEPART_LEAVE_FILE_ID)){
                    holder.item_right_edit_ll.setVisibility(View.GONE);
                    holder.docNetdicBox.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }


    /**
     * Views found once per inflated row and stored as the row's tag for reuse.
     */
    public class ViewHolder {
        public CheckBox docNetdicBox;//是否选择
        public ImageView netdicImg;//图片
        public TextView netdicTitle;//标题
        public RelativeLayout rl_nedic;
        public ImageView itemRightImg;//右侧编辑
        public LinearLayout item_right_edit_ll;
    }


    public void setItemClickInterface(DocNetdicAdapter.DocNetdicItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    public List<DocNetdicBean> getBeanList() {
        return data;
    }

    public int getEditPosition() {
        return editPosition;
    }

    public void setEditPosition(int editPosition) {
        this.editPosition = editPosition;
    }

    public interface OnSelectBoxClickLister {
        void onBoxSelectBox(int position, List<DocNetdicBean> beanList);
    }


    /**
     * Replaces the contents of the list given to the constructor, not the reference, so callers
     * holding that list see the change. data must be non-null and modifiable. Because clear runs
     * first, passing the adapter's own list leaves it empty.
     */
    public void setDataAndRefresh(List<DocNetdicBean> beanList) {
        this.data.clear();
        this.data.addAll(beanList);
        notifyDataSetChanged();
    }

    /**
     * 编辑状态下隐藏多选按钮
     */
    public void setAllCheckedBoxVisible() {
        // Toggles multi-select; switching it off also unchecks every bean, and switching it on
        // keeps the current checks.
        isCheckedVisible = !isCheckedVisible;
        setAllNotVisible(isCheckedVisible);
        notifyDataSetChanged();
    }

    /**
     * Acts only when flag is false and skips null entries; a true flag leaves every bean
     * untouched.
     */
    private void setAllNotVisible(boolean flag) {
        //多选按钮不显示的情况下 清理所有项目的多选按钮状态
        if (!flag) {
            if (data != null) {
                for (DocNetdicBean bean : data) {
                    if (bean != null) {
                        bean.isChecked = flag;
                    }
                }
            }
        }
    }


    public void setmBoxClickLisnter(OnSelectBoxClickLister mBoxClickLisnter) {
        this.mBoxClickLisnter = mBoxClickLisnter;
    }

    /**
     * Unlike setAllCheckedBoxVisible, this neither clears checks nor refreshes rows.
     */
    public void setIsCheckedVisible(boolean isCheckedVisible) {
        this.isCheckedVisible = isCheckedVisible;
    }

    /**
     * This and the plain setters below store their value only; rows reflect it after the next
     * notifyDataSetChanged.
     */
    public void setIsSendFile(boolean isSendFile) {
        this.isSendFile = isSendFile;
    }

    public boolean isCheckedVisible() {
        return isCheckedVisible;
    }

    public void setHaveCreate(boolean haveCreate) {
        isHaveCreate = haveCreate;
    }

    public void setFolderIsHasEdite(boolean folderIsHasEdite) {
        this.folderIsHasEdite = folderIsHasEdite;
    }

    public void setDepartLeaveFile(boolean departLeaveFile) {
        isDepartLeaveFile = departLeaveFile;
        // Unlike the neighbouring setters, this one refreshes the rows itself.
        notifyDataSetChanged();
    }

    public void setDepartMan(boolean departMan) {
        isDepartMan = departMan;
    }

    public void setAgencyMan(boolean agencyMan) {
        isAgencyMan = agencyMan;
    }

    public void setPrentFolderType(long prentFolderType) {
        this.prentFolderType = prentFolderType;
    }

    public void setAllSendFile(boolean allSendFile) {
        isAllSendFile = allSendFile;
    }

    public void setSelectDelete(boolean selectDelete) {
        this.selectDelete = selectDelete;
    }

    public void loadMoreData(List<DocNetdicBean> beanList) {
        // Appends to the same list, so after the refresh the create row moves to the new last
        // position.
        data.addAll(beanList);
        notifyDataSetChanged();
    }
}
