/*
 * Shows one network-disk file with download, continue and close controls, and leaves the transfer
 * itself to a DocNetdicDownPresenter. The intent gives the file bean, folder type and message
 * flag; the reply to the file power query fills the power lists and the file record, sets the name
 * and icon, and switches the button to "open" if the file is already downloaded. A download click
 * is allowed for the creator, then by folder type using the department or organisation power
 * lists, and otherwise by the per-file power list in checkPower. onStop stops a running download,
 * onDestroy cancels it, and onResume checks again whether the file is already downloaded.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;
import com.dorlaria.bean.WpFilePower;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicDownPresenter;
import com.dorlaria.presenter.impl.DocNetdicDownPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ImgUtil;
import com.dorlaria.util.NetdicDocUtil;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.view.IDocNetdicDownView;

import java.util.HashMap;
import java.util.List;

public class DocNetdicDownActivity extends BaseActivity implements IDocNetdicDownView, View.OnClickListener {

  /**
   * Read from the intent; onResume reads bean.fName, so it must be present.
   */
  private DocNetdicBean bean;

  //文件图标
  private ImageView fileImageView;
  //关闭按钮
  private ImageView closeImg;
  //文件名
  private TextView fileNameTv;
  //文件大小
  private TextView fileSizeTv;
  //下载按钮
  private Button downBtn;
  //下载进度条控件
  private ProgressBar mProgressBar;

  //下载布局
  private RelativeLayout downLoadRL;

  private IDocNetdicDownPresenter docNetdicDownPresenter;

  //继续下载按钮
  private Button cocuntDownBtn;

  /**
   * Per-file powers from the power query; checkPower looks for a download entry.
   */
  protected List<WpFilePower> powers;

  /**
   * A non-empty list allows download in agency folders, and in other folder types for fileType
   * "3".
   */
  protected List<MpRoleUserV> orgPower;

  /**
   * A non-empty list allows download in department folders, and in other folder types for fileType
   * "2".
   */
  protected List<MpRoleUserV> deptPower;

  /**
   * Null until the power query reply arrives; download clicks do nothing until then.
   */
  protected WpFilesData wpFilesData;

  protected boolean isMessage = false;
  /**
   * 0 when the intent has no "folderType" extra.
   */
  private int folderType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.doc_netdic_down_load_layout);
    bean = (DocNetdicBean) getIntent().getSerializableExtra("bean");
    folderType = getIntent().getIntExtra("folderType", 0);
    isMessage = getIntent().getBooleanExtra("isMessage", false);
    intView();
    initPresenter();
  }

  @Override
  public void intView() {
    fileImageView = (ImageView) findViewById(R.id.doc_netdic_box_img);
    closeImg = (ImageView) findViewById(R.id.close_img);
    fileNameTv = (TextView) findViewById(R.id.doc_netdic_file_name);
    fileSizeTv = (TextView) findViewById(R.id.doc_netdic_file_size);
    downLoadRL = (RelativeLayout) findViewById(R.id.netdic_down_info_rl);
    mProgressBar = (ProgressBar) findViewById(R.id.down_pb);
    downBtn = (Button) findViewById(R.id.down_btn);
    cocuntDownBtn = (Button) findViewById(R.id.cocunt_down_btn);
    // All three controls are handled in onClick by view id.
    cocuntDownBtn.setOnClickListener(this);
    downBtn.setOnClickListener(this);
    closeImg.setOnClickListener(this);
  }

  @Override
  public ImageView getFileImg() {
    return fileImageView;
  }

  @Override
  public ImageView getFileCloseImg() {
    return closeImg;
  }

  @Override
  public Button getDownBtn() {
    return downBtn;
  }

  @Override
  public Button getContinueDownBtn() {
    return cocuntDownBtn;
  }

  @Override
  public ProgressBar getDownLoadProgressBar() {
    return mProgressBar;
  }

  @Override
  public TextView getFileSizeTv() {
    return fileSizeTv;
  }

  @Override
  public TextView getFileNameTv() {
    return fileNameTv;
  }

  @Override
  public RelativeLayout getDownLoadInfoRL() {
    return downLoadRL;
  }

  @Override
  public void initPresenter() {
    docNetdicDownPresenter = new DocNetdicDownPresenter();
    // The activity is passed as both the view and the context.
    docNetdicDownPresenter.attachView(this, this);
  }

  @Override
  protected void registerRequestHandler() {
    // Only the file power query is handled here.
    requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, "queryFileUserPowerSuccess");
    requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, "queryFileUserPowerError");
  }

  public void queryFileUserPowerSuccess(HashMap<String, Object> result) {
    hideMask();
    // A null or empty reply leaves all fields as they were.
    if (result != null && result.size() > 0) {
      powers = (List<WpFilePower>) result.get("power");
      deptPower = (List<MpRoleUserV>) result.get("deptPower");
      orgPower = (List<MpRoleUserV>) result.get("orgPower");
      wpFilesData = (WpFilesData) result.get("file");
      if (wpFilesData != null) {
        // Checks by the server file name; onResume checks the same bean by bean.fName.
        boolean fishDown = NetdicDocUtil.isHasDownTheFile(bean, wpFilesData.fileName);
        if (fishDown) {
          // Switches to "open" mode: the progress area is hidden and the button is shown with the
          // open label.
          getDownBtn().setText(getString(R.string.netdic_open_in_other_app));
          getDownLoadInfoRL().setVisibility(View.GONE);
          getDownBtn().setVisibility(View.VISIBLE);
          ((DocNetdicDownPresenter) docNetdicDownPresenter).setDownFish(true);
        }
        fileNameTv.setText(wpFilesData.fileName);
        // -1 means no fixed icon for this type, so the file path is loaded as an image; any other
        // value is used as a drawable resource.
        int pic = ImgUtil.getFileType(wpFilesData.fileName, wpFilesData.filePath);
        if (pic == -1) {
          ImageLoaderUtils.loadImage(this, fileImageView, wpFilesData.filePath);
        } else {
          fileImageView.setBackgroundResource(pic);
        }
      }
    }
  }

  public void queryFileUserPowerError(RequestErrorEvent error) {
    hideMask();
    // A no-connection failure gets the no-network text; an empty message then gets the generic
    // request error text.
    if (error != null && error.exception != null && error.exception instanceof NoConnectionError) {
      error.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
    }
    if (TextUtils.isEmpty(error.errMsg)) {
      error.errMsg = getString(com.dorlaria.R.string.request_error);
    }
    ToastUtils.showShortToastCenter(error.errMsg);
  }

  @Override
  public void onClick(View v) {
    // Example: a user who is not the creator, in a FOLDER_TYPE_DEP folder with an empty deptPower,
    // falls through to checkPower.
    if (v.getId() == R.id.down_btn) {
      if (docNetdicDownPresenter != null && wpFilesData != null) {
        long createId = wpFilesData.createdBy;
        long userId = VPClient.getUserId();
        // The creator can always download, whatever the folder type.
        if (createId == userId) {
          docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
        } else {
          // Files in the user's own folder can always be downloaded.
          if (folderType == FolderContants.FOLDER_TYPE_MYSELF) {
            docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
          } else if (folderType == FolderContants.FOLDER_TYPE_DEP) {
            if (deptPower != null && deptPower.size() > 0) {
              docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
            } else {
              checkPower();
            }
          } else if (folderType == FolderContants.FOLDER_TYPE_AGENCY) {
            if (orgPower != null && orgPower.size() > 0) {
              docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
            } else {
              checkPower();
            }
          } else {
            // For other folder types the file's own type decides: "2" uses the department list,
            // "3" the organisation list, and anything else goes to checkPower.
            if (wpFilesData.fileType.equalsIgnoreCase("2")) {
              if (deptPower != null && deptPower.size() > 0) {
                docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
              } else {
                checkPower();
              }
            } else if (wpFilesData.fileType.equalsIgnoreCase("3")) {
              if (orgPower != null && orgPower.size() > 0) {
                docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
              } else {
                checkPower();
              }
            } else {
              checkPower();
            }
          }
        }
      }
    } else if (v.getId() == R.id.close_img) {
      if (docNetdicDownPresenter != null) {
        // Close stops the running download.
        docNetdicDownPresenter.stopDownNetdic();
      }
    } else if (v.getId() == R.id.cocunt_down_btn) {
      if (docNetdicDownPresenter != null) {
        docNetdicDownPresenter.continueDownNetdicFile();
      }
    }
  }

  /**
   * Requires powers to have been set by queryFileUserPowerSuccess. Any entry with powerType
   * FILE_POWER_TYPE_DOWN_LOAD allows the download. An empty list shows the no-permission toast.
   */
  private void checkPower() {
    if (powers.size() > 0) {
      boolean isCanDown = false;
      for (WpFilePower power : powers) {
        if (power != null) {
          if (power.powerType.equalsIgnoreCase(FolderContants.FILE_POWER_TYPE_DOWN_LOAD)) {
            isCanDown = true;
          }
        }
      }
      if (isCanDown) {
        if (docNetdicDownPresenter != null) {
          docNetdicDownPresenter.downDocNetdicFile(wpFilesData);
        }
      } else {
        ToastUtils.showShortToastCenter(getString(R.string.netdic_have_no_power_to_down));
      }
    } else {
      ToastUtils.showShortToastCenter(getString(R.string.netdic_have_no_power_to_down));
    }
  }

  @Override
  public DocNetdicBean getDocNetdicValue() {
    return bean;
  }

  @Override
  public void onEventMainThread(Object event) {
    super.onEventMainThread(event);
    // Events are passed to the presenter after the base class handles them.
    if (docNetdicDownPresenter != null) {
      docNetdicDownPresenter.onEventMainThread(event);
    }
  }

  @Override
  public void showMark(String message) {
    showMask(getString(R.string.app_name), message);
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (docNetdicDownPresenter != null) {
      // Leaving the screen stops the download; onDestroy goes further and cancels it.
      docNetdicDownPresenter.stopDownNetdic();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (docNetdicDownPresenter != null) {
      docNetdicDownPresenter.cancelDownNetdic();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked on every resume using the intent bean's name, since the server record may not be
    // loaded yet.
    boolean fishDown = NetdicDocUtil.isHasDownTheFile(bean, bean.fName);
    if (fishDown) {
      getDownBtn().setText(getString(R.string.netdic_open_in_other_app));
      getDownLoadInfoRL().setVisibility(View.GONE);
      getDownBtn().setVisibility(View.VISIBLE);
      ((DocNetdicDownPresenter) docNetdicDownPresenter).setDownFish(true);
    }
  }
}
