/*
 * A flat list adapter for a contact-selection browser whose single list mixes several bean types.
 * getView picks which widgets to show from each item's runtime type. Tags and organisations, and
 * departments when parents can't be selected, show an arrow for drilling down, while people, chats
 * and selectable departments show a checkbox. Checked and enabled states are not stored here: each
 * bind asks the hosting SelectContactActivity through the protected helpers, and every helper
 * answers false when the host is some other Activity. Every checkbox carries its bean as its tag
 * and shares the one listener given to setOnClickListener, so that listener can tell which item
 * was clicked.
 */
package com.dorlaria.contact.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpFriendsAndGroups;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.beans.MyContactTagItem;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class TagScanTreeAdapter extends BaseAdapter {
    /**
     * Used both as the inflater context and as the source of selection state when it is a
     * SelectContactActivity.
     */
    protected Activity activity;
    /**
     * Holds beans of mixed types; a null list is treated as an empty one.
     */
    protected List<Object> data;
    /**
     * Shared by all checkboxes; it is read at bind time, so rows bound before it is set have no
     * listener.
     */
    protected View.OnClickListener onClickListener;

    public TagScanTreeAdapter(Activity activity, List<Object> data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than throwing.
        return (null == data ? 0:data.size());
    }

    @Override
    public Object getItem(int position) {
        return (null == data ? null : data.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.scan_tree_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            holder.content = (TextView) convertView.findViewById(R.id.text_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object = getItem(position);
        if(null != object){
            // The bean is put on the checkbox on every bind so the shared listener can read it
            // with getTag(); a recycled row would otherwise report its previous item.
            holder.checkBox.setTag(object);
            holder.checkBox.setOnClickListener(onClickListener);
            if(object instanceof MpContactsV){
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                MpContactsV mpContactsV = (MpContactsV)object;
                if(!TextUtils.isEmpty(mpContactsV.contactAvatar)){
                    ImageLoaderUtils.loadAvatar(activity, holder.avatar, mpContactsV.contactAvatar);
                }else{
                    holder.avatar.setImageResource(R.drawable.default_avatar);
                }
                holder.name.setText(TextUtils.isEmpty(mpContactsV.contactName)?"":mpContactsV.contactName);
                // An id already passed in from outside shows checked and disabled so it cannot be
                // removed. Otherwise the box mirrors whether the id is a key of the activity's
                // child map.
                if(childHasExistFromOutsideParams(mpContactsV.contactSourceId)){
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setEnabled(true);
                    if(isChildSelected(mpContactsV.contactSourceId)){
                        holder.checkBox.setChecked(true);
                    }else{
                        holder.checkBox.setChecked(false);
                    }
                }
            }else if(object instanceof MyContactTagItem){
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                MyContactTagItem tagItem = (MyContactTagItem)object;
                holder.avatar.setImageResource(R.drawable.default_dept);
                holder.name.setText(TextUtils.isEmpty(tagItem.tagName)?"":tagItem.tagName);
                holder.content.setText("(" + tagItem.num + ")");
            }else if(object instanceof MpOrgs){
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                MpOrgs orgs = (MpOrgs)object;
                holder.avatar.setImageResource(R.drawable.default_dept);
                holder.name.setText(TextUtils.isEmpty(orgs.orgName)?"":orgs.orgName);
            }else if(object instanceof MpDepartments){
                holder.content.setVisibility(View.GONE);
                // Departments get a checkbox only when the host allows selecting parents;
                // otherwise they show the arrow for drilling in.
                if(isSelectParent()){
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.GONE);
                }else{
                    holder.checkBox.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.VISIBLE);
                }
                MpDepartments departments = (MpDepartments)object;
                holder.avatar.setImageResource(R.drawable.default_dept);
                holder.name.setText(TextUtils.isEmpty(departments.deptName)?"":departments.deptName);
                // An outside-passed department is disabled. Otherwise its checked state is taken
                // from the parent map, and only when parents are selectable, since the box is
                // hidden in the other case.
                if(parentHasExistFromOutsideParams(departments.deptId)){
                    holder.checkBox.setEnabled(false);
                }else{
                    holder.checkBox.setEnabled(true);
                    if(isSelectParent()){
                        if(isParentSelected(departments.deptId)){
                            holder.checkBox.setChecked(true);
                        }else{
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            }else if(object instanceof MpEmployeeUserV){
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                MpEmployeeUserV mpEmployeeUserV = (MpEmployeeUserV)object;
                if(!TextUtils.isEmpty(mpEmployeeUserV.deptName)){
                    holder.content.setText(mpEmployeeUserV.deptName);
                    holder.content.setVisibility(View.VISIBLE);
                }else{
                    holder.content.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mpEmployeeUserV.avatar)){
                    ImageLoaderUtils.loadAvatar(activity, holder.avatar, mpEmployeeUserV.avatar);
                }else{
                    holder.avatar.setImageResource(R.drawable.default_avatar);
                }
                holder.name.setText(TextUtils.isEmpty(mpEmployeeUserV.userName)?"":mpEmployeeUserV.userName);
                if(childHasExistFromOutsideParams(mpEmployeeUserV.userId)){
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setEnabled(true);
                    if(isChildSelected(mpEmployeeUserV.userId)){
                        holder.checkBox.setChecked(true);
                    }else{
                        holder.checkBox.setChecked(false);
                    }
                }
            } else if (object instanceof MpConversationHis) {
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                MpConversationHis conversationHis = (MpConversationHis) object;
                holder.name.setText(TextUtils.isEmpty(conversationHis.contactName) ? "" : conversationHis.contactName);
                // contactType is compared ignoring case, so "group" and "GROUP" both match. Any
                // other type shows the default avatar.
                if ("GROUP".equalsIgnoreCase(conversationHis.contactType)) {
                    if (!TextUtils.isEmpty(conversationHis.contactAvatar)) {
                        ImageLoaderUtils.loadTagAvatar(activity, holder.avatar, conversationHis.contactAvatar);
                    } else {
                        holder.avatar.setImageResource(R.drawable.default_dept);
                    }
                } else if ("USER".equalsIgnoreCase(conversationHis.contactType)) {
                    if (!TextUtils.isEmpty(conversationHis.contactAvatar)) {
                        ImageLoaderUtils.loadAvatar(activity, holder.avatar, conversationHis.contactAvatar);
                    } else {
                        holder.avatar.setImageResource(R.drawable.default_avatar);
                    }
                } else {
                    holder.avatar.setImageResource(R.drawable.default_avatar);
                }
            } else if (object instanceof MpFriendsAndGroups) {
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                MpFriendsAndGroups friendOrGroup = (MpFriendsAndGroups) object;
                holder.name.setText(TextUtils.isEmpty(friendOrGroup.contactName) ? "" : friendOrGroup.contactName);
                if ("USER".equalsIgnoreCase(friendOrGroup.contactType)) {
                    if (!TextUtils.isEmpty(friendOrGroup.avatar)) {
                        ImageLoaderUtils.loadTagAvatar(activity, holder.avatar, friendOrGroup.avatar);
                    } else {
                        holder.avatar.setImageResource(R.drawable.default_avatar);
                    }
                } else if ("GROUP".equalsIgnoreCase(friendOrGroup.contactType)) {
                    if (!TextUtils.isEmpty(friendOrGroup.avatar)) {
                        ImageLoaderUtils.loadTagAvatar(activity, holder.avatar, friendOrGroup.avatar);
                    } else {
                        holder.avatar.setImageResource(R.drawable.default_dept);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Takes effect at the next bind; rows already on screen keep the old listener until they are
     * redrawn.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * True only when the host is a SelectContactActivity with a non-null child map that contains
     * the id as a key, e.g. a contactSourceId or userId.
     */
    protected boolean isChildSelected(long id){
        boolean selected = false;
        if(null != activity && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            if(null != selectContactActivity.getChildMap()){
                selected = selectContactActivity.getChildMap().containsKey(id);
            }
        }
        return selected;
    }

    /**
     * Looks the id up among the keys of the activity's parent map, which is keyed by department id
     * here.
     */
    protected boolean isParentSelected(long id){
        boolean selected = false;
        if(null != activity && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            if(null != selectContactActivity.getChildMap()){
                selected = selectContactActivity.getParentMap().containsKey(id);
            }
        }
        return selected;
    }

    /**
     * Delegates to the host; it is read on each department bind, so the answer can change between
     * redraws.
     */
    public boolean isSelectParent(){
        boolean selectParent = false;
        if(null != activity && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            selectParent = selectContactActivity.isSelectParent();
        }
        return selectParent;
    }

    /**
     * Delegates to the host's flag and returns false under any other Activity.
     */
    public boolean isMeeting(){
        boolean meeting = false;
        if(null != activity && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            meeting = selectContactActivity.isXiaoyuMeetingt();
        }
        return meeting;
    }

    /**
     * Asks the host whether this department id was supplied from outside the screen; false under
     * any other Activity.
     */
    public boolean parentHasExistFromOutsideParams(long id){
        boolean parentHasChecked = false;
        if(null != activity && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            parentHasChecked = selectContactActivity.parentHasExistFromOutsideParams(id);
        }
        return parentHasChecked;
    }

    /**
     * Same check as the parent variant but for person ids, used to lock rows as checked.
     */
    protected boolean childHasExistFromOutsideParams(long id){
        boolean childHasChecked = false;
        if(null != activity && activity instanceof SelectContactActivity){
            SelectContactActivity selectContactActivity = (SelectContactActivity)activity;
            childHasChecked = selectContactActivity.childHasExistFromOutsideParams(id);
        }
        return childHasChecked;
    }

    /**
     * Caches the row's five widgets; getView shows or hides the checkbox, arrow and content line
     * on every bind because rows are reused across item types.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView name;
        public TextView content;
        public ImageView arrow;
    }
}
