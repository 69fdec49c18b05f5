/*
 * Lists network-disk folders in tabbed pages and, in send mode, lets the user pick files and
 * return them to the caller. onCreate reads the send-mode extras and binds the views. It then
 * builds a DocNetdicPresenter, which sets up the pager and tabs and starts a power query for the
 * current user. Pages report checkbox changes through onBoxSelectBox, which keeps the shared
 * selection list data and the two counter labels in step. The upload button returns that list as
 * the activity result, and the delete confirmation passes it to the presenter. The power lists
 * from the query decide which task list the task icon opens.
 */
package com.dorlaria.view.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicPresenter;
import com.dorlaria.presenter.impl.DocNetdicPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.NetdicDialogUtil;
import com.dorlaria.util.NetdicInterface;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocNetdicListActivity extends BaseActivity implements IDocNetdicView ,View.OnClickListener,
        NetdicInterface{
    private IDocNetdicPresenter docNetdicPresenter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView workImg;
    private RelativeLayout sendToChatRl;
    private TextView tvUploadTv;
    private MpDepartments dept = null;
    /**
     * Files chosen across all pages. Beans are added only when not already contained, so equal
     * beans appear once. The list is emptied after a successful delete, on every choice-menu
     * toggle and on cancel.
     */
    private ArrayList<DocNetdicBean> data = new ArrayList<>();
    private boolean isSendFile = false;// 区分查询列表和发送文件，false表示查询文件；true表示发送文件
    public boolean isAllSendFile = false;
    /**
     * True while choice mode is off. The choice menu item flips it.
     */
    private boolean isSelect = true;
    public boolean isAllCheckBoxHidden = true;
    public boolean chooseOrNot = false;// true 全选 false 全不选

    /**
     * The folder type of the page that last reported a selection; it is sent with the delete
     * request.
     */
    private int prentFolderType;
    /**
     * Both power lists stay null until a power query succeeds with a non-empty reply.
     */
    private List<MpRoleUserV> deptPower;
    private List<MpRoleUserV> orgPower;
    private View choiceView;
    private TextView uploadFileNumTv;
    private TextView selectFileNumTv;
    private ImageView selectRightImg;
    private View rightOptionView;
    private TextView chooseTv;
    private TextView cancelTv;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.doc_netdic_activity_layout);
        // Both extras are read only when "isSendFile" is present; otherwise both flags stay false.
        if(getIntent().hasExtra("isSendFile")){
            isSendFile = getIntent().getBooleanExtra("isSendFile",false);
            isAllSendFile = getIntent().getBooleanExtra("isAllSendFile",false);
        }
        intView();
        initPresenter();
    }

    @Override
    public void intView() {
        mTabLayout = (TabLayout) findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        // Up to two pages on each side of the current one are kept alive, so their fragments are
        // not rebuilt when moving between nearby tabs.
        mViewPager.setOffscreenPageLimit(2);
        workImg = (ImageView) findViewById(com.dorlaria.R.id.img_meeting_group);
        uploadFileNumTv = (TextView) findViewById(R.id.upload_file_num_tv);
        tvUploadTv = (TextView) findViewById(R.id.tv_upload_tv);
        sendToChatRl = (RelativeLayout)findViewById(R.id.send_to_chat_rl);
        choiceView = findViewById(R.id.view_bottom_choice_layout);
        selectFileNumTv = (TextView) findViewById(R.id.select_file_num_tv);
        selectRightImg = (ImageView) findViewById(R.id.select_right_img);
        rightOptionView = findViewById(R.id.netdic_title_view);
        chooseTv = (TextView) findViewById(R.id.netdic_choose_tv);
        cancelTv = (TextView) findViewById(R.id.netdic_cancel_tv);
        workImg.setVisibility(View.VISIBLE);
        workImg.setBackgroundResource(R.drawable.netdic_task_list_bg);
        workImg.setOnClickListener(this);
        tvUploadTv.setOnClickListener(this);
        selectRightImg.setOnClickListener(this);

        // In browse mode only the task icon shows; in send mode the send bar and the choose/cancel
        // title options show instead.
        if(!isSendFile){
            sendToChatRl.setVisibility(View.GONE);
            workImg.setVisibility(View.VISIBLE);
            rightOptionView.setVisibility(View.GONE);
        }else{
            workImg.setVisibility(View.GONE);
            sendToChatRl.setVisibility(View.VISIBLE);
            rightOptionView.setVisibility(View.VISIBLE);
        }
        chooseTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

    }

    @Override
    public void initPresenter() {
        docNetdicPresenter = new DocNetdicPresenter();
        // intView must run first, because the presenter is handed this activity, whose getters
        // return the pager and tab layout bound there.
        docNetdicPresenter.attachView(this, DocNetdicListActivity.this);
        docNetdicPresenter.initViewpager();
        docNetdicPresenter.initTab();
        //查询权限集合
        docNetdicPresenter.queryPowerByUser(VPClient.getUserId()+"");
    }

    @Override
    public TabLayout getTileTabLayout() {
        return mTabLayout;
    }

    @Override
    public ViewPager getContentViewPager() {
        return mViewPager;
    }

    @Override
    protected void registerRequestHandler() {
        // Each request id is paired with the name of a handler method on this activity, so a
        // renamed handler needs its string changed here.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYDELETELOGINFO, "queryUserDeptListSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYDELETELOGINFO, "queryUserDeptListError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER,"queryPowerByUserSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER,"queryPowerByUserError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER,"deleteFileAndForlderSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER,"queryPowerByUserError");
    }
    @Override
    public HashMap<Integer, String> getRequestCompleteListener() {
        return requestCompleteListener;
    }

    public void deleteFileAndForlderSuccess(HashMap<String,Object> params){
        // Only an errCode of "S", in any case, clears the selection and resets both labels to
        // zero; any other reply leaves them unchanged.
        if (params != null && params.size() > 0) {
            String isSendSuccess = (String) params.get("errCode");
            if(isSendSuccess.equalsIgnoreCase("S")){
                ToastUtils.showShortToastCenter(getString(R.string.netdic_all_select_delete_success_str));
                //清空选择的list
                data.clear();
                //更新选择数字
                uploadFileNumTv.setText(getString(R.string.netdic_choice_aready_str)+data.size()+getString(R.string.netdic_choice_num_str));
                selectFileNumTv.setText(data.size() + getString(R.string.netdic_choice_aready_num_str));
            }
        }
    }

    @Override
    public void queryPowerByUserSuccess(HashMap<String, Object> data) {
        hideMask();
        // A null or empty reply keeps whatever power lists were already held.
        if (data != null && data.size() > 0 ) {
            deptPower = (List<MpRoleUserV>)data.get("deptPower");
            orgPower = (List<MpRoleUserV>)data.get("orgPower");

        }
    }

    @Override
    public void queryPowerByUserError(RequestErrorEvent error) {
        hideMask();
        docNetdicPresenter.queryPowerByUserError(error);
    }

    @Override
    public void queryUserDeptListSuccess(HashMap<String, Object> data) {
        hideMask();
        docNetdicPresenter.queryUserDeptListSuccess(data);
    }

    @Override
    public void queryUserDeptListError(RequestErrorEvent error) {
        hideMask();
        docNetdicPresenter.queryUserDeptListError(error);
    }

    @Override
    public MpDepartments getDeptValues() {
        return dept;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        this.getMenuInflater().inflate(R.menu.menu_choice, menu1);
        // Returning false in send mode keeps the choice menu from being shown.
        return !isSendFile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // First tap with isSelect true: isSelect becomes false, the title switches to the cancel
        // text and the bottom choice bar appears. The next tap reverses this. Both paths clear the
        // selection and pass the new isSelect to the presenter.
        if(item.getItemId() == R.id.item_choice){
            if(isSelect){
                isSelect = false;
                item.setTitle(R.string.netdic_choice_menu_cancer);
                choiceView.setVisibility(View.VISIBLE);
                data.clear();
            }else {
                isSelect = true;
                item.setTitle(R.string.netdic_choice_menu);
                data.clear();
                choiceView.setVisibility(View.GONE);
            }
            docNetdicPresenter.selectAnyThing(isSelect);
        }
        // The labels are refreshed for any menu item, not only the choice item. Each label is
        // built as prefix, count and suffix, so after a toggle the count is 0.
        uploadFileNumTv.setText(getString(R.string.netdic_choice_aready_str)+data.size()+getString(R.string.netdic_choice_num_str));
        selectFileNumTv.setText(data.size() + getString(R.string.netdic_choice_aready_num_str));

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_upload_tv){
            // With a non-empty selection, the list is returned under "DocNetdicBean" with
            // RESULT_OK and the activity finishes. An empty selection does nothing.
            if(data != null && data.size() > 0){
                Intent intent = new Intent();
                intent.putExtra("DocNetdicBean", data);
                DocNetdicListActivity.this.setResult(RESULT_OK, intent);
                DocNetdicListActivity.this.finish();
            }
        }else if(view.getId() == R.id.select_right_img){
            if(data != null && data.size() > 0){
                // The popup gets a blank bean and this activity as its NetdicInterface listener,
                // so its choices come back to the callbacks below.
                DocNetdicBean bean = new DocNetdicBean();
                // 底部弹出菜单
                NetdicDialogUtil.showBottomPopWindow(mViewPager, 0, DocNetdicListActivity.this,
                        bean, true,0,
                        null,null,false,this);
            }else{
                ToastUtils.showShortToastCenter(getString(R.string.netdic_no_data_select));
            }
        }
        else if(view.getId() == R.id.netdic_choose_tv){
            // Set before the presenter call because onBoxSelectBox reads it when called with
            // position -1: true adds checked beans, false clears the list.
            chooseOrNot = true;
            docNetdicPresenter.chooseOrCancelFile(true);
        }else if(view.getId() == R.id.netdic_cancel_tv){
            chooseOrNot = false;
            docNetdicPresenter.chooseOrCancelFile(false);
            //清空选择的list
            data.clear();
            //更新选择数字
            uploadFileNumTv.setText(getString(R.string.netdic_choice_aready_str)+data.size()+getString(R.string.netdic_choice_num_str));
            selectFileNumTv.setText(data.size() + getString(R.string.netdic_choice_aready_num_str));
        }else{
            // Only the task icon reaches this branch. A user with any department or organisation
            // power opens DocNetdicTaskListActivity; anyone else opens NetdicTaskListActivity.
            Intent intent;
            if((deptPower != null && deptPower.size() > 0 ) || (orgPower != null && orgPower.size() > 0)){
                 intent = new Intent(this,DocNetdicTaskListActivity.class);
            }else {
                 intent = new Intent(this,NetdicTaskListActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * A position other than -1 updates one bean. If the bean is not yet in the list it is added;
     * if it is present and unchecked it is removed; if it is present and still checked nothing
     * changes and the labels are not refreshed. Position -1 applies to the whole page.
     */
    public void onBoxSelectBox(int positon, List<DocNetdicBean> childDatas, int prentFolderType){
        if(childDatas != null){
            this.prentFolderType = prentFolderType;
            //单个选择
            if(positon != -1){
                DocNetdicBean chooseBean = childDatas.get(positon);
                if(data.contains(chooseBean)){
                    //如果包含
                    if(chooseBean.isChecked){
                        //依然还是选择状态
                        return;
                    }else{
                        //已经移除选择
                        data.remove(chooseBean);
                    }
                }else {
                    data.add(chooseBean);
                }
            }
           //全选或全不选
            else{
                  // Choose-all adds each checked bean on the page that is not already present and
                  // never removes any. Cancel empties the whole list, including beans from other
                  // pages.
                  if(chooseOrNot){
                      //全选一页
                      for(DocNetdicBean bean : childDatas){
                          if(data.contains(bean)){
                              if(bean.isChecked){
                                  //依然还是选择状态
                                  continue;
                              }
                          }else{
                              if(bean.isChecked){
                                  data.add(bean);
                              }
                          }
                      }
                  }else{
                      //全部取消
                      data.clear();
                  }
            }
            //更新选择数字
            uploadFileNumTv.setText(getString(R.string.netdic_choice_aready_str)+data.size()+getString(R.string.netdic_choice_num_str));
            selectFileNumTv.setText(data.size() + getString(R.string.netdic_choice_aready_num_str));
        }


    }

    @Override
    public boolean isSendFile() {
        return this.isSendFile;
    }

    @Override
    public void onNetdicInterfaceClick(String string, DocNetdicBean bean,String prentFolder) {
    }

    @Override
    public void onReNameNetdicFile(int position, DocNetdicBean bean) {
    }

    @Override
    public void onDownLoadNetdicFile(int position, DocNetdicBean bean) {
    }

    @Override
    public void onChangePNetdicFile(int position, DocNetdicBean bean) {
    }

    @Override
    public void onNetdicFileInterfaceClick(String string, DocNetdicBean bean,String prentFolder) {

    }

    @Override
    public void onDeleteNetdicFile(int position, DocNetdicBean bean) {
        //删除
        if(bean != null){
            // The bean only decides whether the confirmation is shown; the deletion itself works
            // on the whole selection.
            NetdicDialogUtil.showSureNetdicDialog(this,bean,this);
        }
    }

    @Override
    public void onSureNetdicClick(DocNetdicBean bean) {
        //确认删除
        if(data != null && data.size() >0 ){
            // The whole selection is sent, with the folder type of the page that last reported a
            // choice.
            docNetdicPresenter.deleteFileAndForlder(data,prentFolderType);
        }else{
            ToastUtils.showShortToastCenter(getString(R.string.netdic_no_data_select));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Unlike the fragment, this forwards results even when the Intent is null.
        if(docNetdicPresenter != null) {
            docNetdicPresenter.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 递归调用，对所有子Fragement生效
     * @param frag
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null){
                    handleResult(f,requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public int getChoiceListSize() {
        return data.size();
    }

    @Override
    public boolean hasOutChoiceFile(String fileId) {
        // Compares each chosen bean's fId with fileId, ignoring case. For example, "ab1" matches a
        // bean whose fId is "AB1". An empty selection returns false.
        if(data.size() > 0){
            for(int i = 0; i< data.size();i++ ){
                DocNetdicBean bean = data.get(i);
                if(bean.fId.equalsIgnoreCase(fileId) ){
                    return true;
                }
            }
        }
        return false;
    }
}
