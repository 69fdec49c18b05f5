/*
 * Shows a chat's image messages one at a time in a swipeable pager, starting at the image that was
 * opened and loading its neighbours from message history on demand. The pager is backed by a fixed
 * array of 2000 slots. The opened message sits in the middle slot, and loaded messages fill
 * outwards from it. initData fetches one neighbour on each side before the adapter is attached.
 * After that, each page change may start an AsynHisLoader that appends up to five more images on
 * the left or right, and recomputes the edges beyond which swiping is blocked. The options menu
 * opens an action sheet to save the current image; a QR-code button is added once a background
 * decode of the shown bitmap finds text.
 */
package com.dorlaria.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.chat.util.MsgHisDBUtils;
import com.dorlaria.contact.utils.QRCodeDecoderUtil;
import com.dorlaria.contact.utils.QrCodeResultManger;
import com.dorlaria.file.FileUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.ActionSheet;
import com.dorlaria.widget.PicShowViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMultipleImageShowActivity extends BaseActivity {
    protected PicShowViewPager pager;
    protected FragmentAdapter adapter;
    protected long contactId = 0;
    protected long rowId = 0;
    protected AbstractMsgHis his ;
    protected String moduleType = "";
    /**
     * Fixed page count for the pager. The opened message goes at index 1000 and the count never
     * grows, so at most 999 older and 999 newer images can be shown.
     */
    protected int pageViewCount = 2000;
    protected AbstractMsgHis[] hisList = new AbstractMsgHis[pageViewCount];
    /**
     * Maximum number of messages fetched per background load. A reply shorter than this is taken
     * as the end of history in that direction.
     */
    protected final long litmitCount = 5;
    /**
     * Index of the right-most page the user may swipe to; onPageSelected turns right swiping off
     * at or past it.
     */
    protected int lastestNextPostoion = 0;
    /**
     * Left-hand counterpart of lastestNextPostoion.
     */
    protected int lastestPrePostoion = 0;

    /**
     * Decoded QR text per pager position. Empty results are stored too, so a page is decoded at
     * most once while this map lives.
     */
    protected Map<Integer,String> qrcodeResult;
    /**
     * Created on the first QR button tap; its event bus is unregistered in onDestroy.
     */
    protected QrCodeResultManger qrCodeResultManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_multipleimage_show);
        createCenterTitle("");
        initIntent();
        initView();
        headerToolbar.setNavigationIcon(R.drawable.ic_back_button);
        // Reallocating drops any slots filled earlier; the opened message is then placed in the
        // middle slot, index 1000.
        hisList = new AbstractMsgHis[pageViewCount];
        if(his != null) {
            hisList[hisList.length/2] = his;
            this.moduleType = his.moduleType;
            this.contactId = VPIMClient.getInstance().getChatMouduleTypeManager().getContactId(his);
            // initData skips its database queries when this row id is 0, leaving only the middle
            // slot filled.
            rowId = MsgHisDBUtils.getMsgHisRowId(moduleType, his.clientId);
            initData(his.moduleType, rowId);
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        headerToolbar.setBackgroundResource(R.drawable.transparent);
        headerToolbar.setTitle("");
    }

    protected void initView() {
        pager = (PicShowViewPager) this.findViewById(R.id.viewpager_chat_multipleimage_show);

    }

    protected void initIntent() {
        his = (AbstractMsgHis) (getIntent().hasExtra("his") ? getIntent().getSerializableExtra("his") : null);
    }

    @Override
    protected void registerRequestHandler() {

    }

    public class FragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Tracks the live fragment for each position so the action sheet can reach the bitmap
         * currently shown. destroyItem removes entries, so a lookup for an off-screen page returns
         * null.
         */
        Map<Integer,ImageShowFragment> mapImageShowFragment = new HashMap();
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return hisList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Slots outside the loaded range are null, so a fragment may be built with no message;
            // the slide flags keep the user from reaching those pages.
            ImageShowFragment fragment = ImageShowFragment.newInstance(position,hisList[position]);
            if(mapImageShowFragment == null)
                mapImageShowFragment = new HashMap<>();
            mapImageShowFragment.put(position,fragment);
            return fragment;
        }

        public ImageShowFragment getImageShowFragment(int pos){
            return mapImageShowFragment!=null?mapImageShowFragment.get(pos):null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(mapImageShowFragment != null){
                mapImageShowFragment.remove(position);
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Returns up to litmitCount IMAGE messages for the current contact with row ids above (next)
     * or below (previous) the anchor's row id. It returns null when moduleType is empty or the
     * anchor is null, and an empty list when the query yields null.
     */
    public List<AbstractMsgHis> loadMsgImage(String moduleType, boolean isNext, AbstractMsgHis his) {
        List<AbstractMsgHis> hisAfterList = null;
        if(!TextUtils.isEmpty(moduleType) && his != null) {
            List<AbstractMsgHis> msgList = new ArrayList();
            if(isNext) {
                 msgList = MsgHisDBUtils.getMsgHisListByRowIdWithMsgType(moduleType, contactId, his.rowid, litmitCount, MsgHisDBUtils.CompareType.GT, false, "IMAGE",null);
            } else {
                msgList = MsgHisDBUtils.getMsgHisListByRowIdWithMsgType(moduleType, contactId, his.rowid, litmitCount, MsgHisDBUtils.CompareType.LT, true, "IMAGE",null);
            }
            hisAfterList = msgList==null? new ArrayList():msgList;
        }
        return hisAfterList;
    }

    /**
     * Finds the slot holding a message with the same clientId, ignoring case. It checks the middle
     * slot first, then scans right until the first empty slot, then scans left from the middle
     * down to index 1. It returns -1 when there is no match.
     */
    public int getPositionInList(AbstractMsgHis his,AbstractMsgHis[] list){
        int pos = -1;
        if(his != null && list != null && list.length != 0){
            int middlePos = list.length/2;
            if(list[middlePos] !=null && list[middlePos].clientId.equalsIgnoreCase(his.clientId))
                return middlePos;
            for(int i  = middlePos ;i < list.length; i++){
                if(list[i] == null) {
                    break;
                }
                if(list[i] !=null && list[i].clientId.equalsIgnoreCase(his.clientId))
                    return i;
            }
            for(int i  = list.length/2 ;i > 0; i--){
                if(list[i] == null) {
                    break;
                }
                if(list[i] !=null && list[i].clientId.equalsIgnoreCase(his.clientId))
                    return i;
            }
        }
     return pos;
    }

    /**
     * Returns the last filled slot right of the middle: the index of the first null minus one.
     * Example: slots 1000 to 1002 filled and 1003 null gives 1002. It returns 0 when no null is
     * found before the end.
     */
    public int getLastestNextPositionInList(AbstractMsgHis[] list){
        int pos = 0;
        if(list != null && list.length != 0){
            int middlePos = list.length/2;
            for(int i  = middlePos ;i < list.length; i++){
                if(list[i] == null) {
                    pos = i-1;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Returns the first filled slot left of the middle: the index of the first null plus one.
     * Example: 998 null gives 999. It returns 0 if slots are filled down to index 0.
     */
    public int getLastestPrePositionInList(AbstractMsgHis[] list){
        int pos = 0;
        if(list != null && list.length != 0){
            int middlePos = list.length/2;
            for(int i  = middlePos ;i >=0; i--){
                if(list[i] == null) {
                    pos = i + 1;
                    break;
                }
            }
        }
        return pos;
    }

    class AsynHisLoader extends AsyncTask<Object,Object,List<AbstractMsgHis>>{
        boolean isNext = true;
        AbstractMsgHis his = null;
        @Override
        protected List<AbstractMsgHis> doInBackground(Object... params) {
            // These fields are set on the worker thread and read in onPostExecute, which AsyncTask
            // runs on the main thread after doInBackground returns.
            isNext = (boolean)params[0];
            his = (AbstractMsgHis)params[1];
            return his == null?null:loadMsgImage(moduleType,isNext, his);
        }

        @Override
        protected void onPostExecute(List<AbstractMsgHis> result) {
            super.onPostExecute(result);
            // A null result only comes from a null anchor or empty moduleType, and then nothing
            // changes.
            if(result !=null ){
                // No more images in this direction, so the edge becomes the anchor's own slot.
                // Right swiping is turned off if the user is still standing on it.
                if(result.size() == 0){
                        if(isNext){
                            lastestNextPostoion = getPositionInList(his,hisList);
                            if(pager != null && pager.getCurrentItem() == lastestNextPostoion){
                                pager.setHasSlideRight(false);
                            }else if(pager != null && pager.getCurrentItem() < lastestNextPostoion)
                                pager.setHasSlideRight(true);
                        } else {
                                // For the previous direction, the edge is taken from the filled
                                // slots rather than the anchor's position.
                                lastestPrePostoion = getLastestPrePositionInList(hisList);
                                if(pager != null && pager.getCurrentItem() == lastestPrePostoion){
                                    pager.setHasSlideLeft(false);
                                }else if(pager != null && pager.getCurrentItem() > lastestPrePostoion)
                                    pager.setHasSlideLeft(true);
                        }
                    }else if(result.size() > 0){
                    if(isNext) {
                        if(pager != null)
                            pager.setHasSlideRight(true);
                        // New messages are written right after the anchor. Example: anchor at 1002
                        // with five results fills 1003 to 1007.
                        int pos = getPositionInList(his,hisList);

                        if(pos >= 0){
                            for(int i = pos+1,j=0; i<hisList.length && j < result.size(); i++,j++){
                                hisList[i] = result.get(j);
                            }
                        }
                    }else{
                        if(pager != null)
                            pager.setHasSlideLeft(true);
                        int pos = getPositionInList(his,hisList);
                        if(pos >= 0){
                            // Older messages are written leftwards in list order, result[0] at
                            // pos-1, so the nearest message is expected first.
                            for(int i = pos-1,j=0; i>=0 && j < result.size(); i--,j++){
                                hisList[i] = result.get(j);
                            }
                        }

                    }
                        // A short batch means history ended, so the edge is narrowed to the
                        // outermost filled slot. Example: three results after anchor 1002 fill up
                        // to 1005, which becomes lastestNextPostoion. A full batch leaves the edge
                        // where it was, and the next load starts when the user reaches the last
                        // filled slot.
                        if(result.size() < litmitCount){
                                if(isNext){
                                    lastestNextPostoion = getLastestNextPositionInList(hisList);
                                        if(pager != null && pager.getCurrentItem() == lastestNextPostoion){
                                            pager.setHasSlideRight(false);
                                        }else if(pager != null && pager.getCurrentItem() <= lastestNextPostoion)
                                            pager.setHasSlideRight(true);
                                }else{
                                    lastestPrePostoion = getLastestPrePositionInList(hisList);
                                    if(pager != null && pager.getCurrentItem() == lastestPrePostoion){
                                        pager.setHasSlideLeft(false);
                                    }else if(pager != null && pager.getCurrentItem() >= lastestPrePostoion)
                                        pager.setHasSlideLeft(true);
                                }
                        }
                }
            }

        }
    }

    /**
     * Fetches one image on each side of rowId on a worker thread, then builds the adapter on the
     * main thread and shows the middle page.
     */
    public void initData(String moduleType, long rowId){
        new AsyncTask<Object,Object,Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                if(!TextUtils.isEmpty(moduleType) && rowId != 0) {
                    List<AbstractMsgHis> afterList = MsgHisDBUtils.getMsgHisListByRowIdWithMsgType(moduleType, contactId, rowId, 1, MsgHisDBUtils.CompareType.GT, false, "IMAGE",null);
                    if(afterList != null && afterList.size() > 0)
                        hisList[pageViewCount / 2+1] = afterList.get(0);
                    afterList = MsgHisDBUtils.getMsgHisListByRowIdWithMsgType(moduleType, contactId, rowId, 1, MsgHisDBUtils.CompareType.LT, true, "IMAGE",null);
                    if (afterList != null && afterList.size() > 0)
                        hisList[pageViewCount / 2-1] = afterList.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // No adapter is created when contactId is 0, so the pager stays empty.
                if(!TextUtils.isEmpty(moduleType) && contactId != 0) {
                    adapter = new FragmentAdapter(getSupportFragmentManager());
                    pager.setAdapter(adapter);
                    // 2000 / 2 = 1000, the slot of the opened message.
                    pager.setCurrentItem(adapter.getCount()/2);
                    // With no newer neighbour the middle is the right edge. Otherwise the edge
                    // starts at the array end until a short batch narrows it.
                    if(hisList[pageViewCount / 2+1] == null){
                        lastestNextPostoion = pageViewCount / 2 ;
                        pager.setHasSlideRight(false);
                    } else {
                        lastestNextPostoion = hisList.length - 1;
                    }
                    // Same rule on the left: the edge is the middle when there is no older
                    // neighbour, otherwise index 0.
                    if(hisList[pageViewCount / 2-1] == null){
                        lastestPrePostoion = pageViewCount / 2;
                        pager.setHasSlideLeft(false);
                    } else {
                        lastestPrePostoion = 0;
                    }
                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Slide flags are recomputed on every page change from the current
                            // edges.
                            if(pager != null){
                                if(pager.getCurrentItem()>=lastestNextPostoion ){
                                    pager.setHasSlideRight(false);
                                }else
                                    pager.setHasSlideRight(true);

                                if(pager.getCurrentItem()<=lastestPrePostoion ){
                                    pager.setHasSlideLeft(false);
                                }else
                                    pager.setHasSlideLeft(true);
                            }

                            // Loads more only when the selected page is the last filled slot, the
                            // next slot is empty, and the known edge lies further right. Example:
                            // 999 to 1001 filled, user on 1001, edge 1999 starts a load after
                            // hisList[1001].
                            if((position == getLastestNextPositionInList(hisList)) &&
                                   (position < hisList.length-1) && hisList[position+1] == null)
                                   if(position < lastestNextPostoion ){
                                       new AsynHisLoader().execute(true, hisList[position], litmitCount);
                                   }

                            // Mirror of the right-hand check, loading older images before the
                            // first filled slot.
                            if(position == getLastestPrePositionInList(hisList) && position > 0 &&
                                    hisList[position-1]==null )
                                if(position > lastestPrePostoion ){
                                    new AsynHisLoader().execute(false, hisList[position],litmitCount);
                                }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                    });


                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_multipe_image, menu);
        return true;
    }

    protected ActionSheet actionSheet;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_chat_multipe_image) {
            int pos = pager.getCurrentItem();
            // initMsgBean returns null for an empty slot, leaving imagePath null.
            ImageBean imageBean = initMsgBean(hisList[pos]);
            String imagePath = null;
            if(imageBean!=null){
                imagePath = imageBean.getLocalPath();
                // Prefers a local file that still exists, otherwise falls back to the web path.
                if(StringUtils.isNullOrEmpty(imagePath) || !(new File(imagePath)).exists())
                    imagePath = imageBean.getWebPath();
            }
            showMoreActionSheet(this, pos,imagePath);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    protected ImageActionSheetListener imageActionSheetListener;

    /**
     * Builds the action sheet for one page. If decoded QR text is cached for that page, the sheet
     * shows both save and QR buttons. Otherwise it shows only save and starts a decode of the
     * page's bitmap, whose result can add the QR button while the sheet is open.
     */
    protected void showMoreActionSheet(final Context context, final int pos,String url) {
        boolean isAnalyzeBitmap = true;
        String qrcodeText = null;
        if(qrcodeResult != null && qrcodeResult.containsKey(pos)){
            qrcodeText = qrcodeResult.get(pos);
            isAnalyzeBitmap = false;
        }
        if(imageActionSheetListener == null)
            imageActionSheetListener = new ImageActionSheetListener();
        imageActionSheetListener.setUrl(url);
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancle))
                .setTag("")
                .setCancelableOnTouchOutside(true).setListener(imageActionSheetListener);
        // Until decoded text is known, the listener's QR text holds the image path. It is only
        // used through button index 1, which appears only after real text has been set.
        imageActionSheetListener.setQrCodeResult(url);
        if(StringUtils.isNullOrEmpty(qrcodeText))
            builder.setOtherButtonTitles(getString(R.string.dialog_chat_multiple_image_save));
        else {
            imageActionSheetListener.setQrCodeResult(qrcodeText);
            builder.setOtherButtonTitles(getString(R.string.dialog_chat_multiple_image_save),getString(R.string.dialog_chat_multiple_image_qrcode));
        }
        actionSheet = builder.show();
        // Decoding runs only when this position has no cached result, including a cached empty
        // one.
        if(isAnalyzeBitmap) {
            // the adapter is only set once the initial history has loaded
            ImageShowFragment fragment = adapter != null ? adapter.getImageShowFragment(pos) : null;
            if(fragment != null) {
                if (fragment.getImageBitmap() == null) {
                    // The bitmap is not loaded yet, so decoding waits for the fragment to report
                    // that loading has finished.
                    fragment.setImageLoadFinishListener(new ImageShowFragment.ImageLoadFinishListener() {
                        @Override
                        public void onImageLoadFinish(Bitmap bitmap) {
                            // Decoding happens only when this configuration flag is set.
                            if (AppConfigConstance.isQRCodeImgDroid) {
                                if(bitmap != null) {
                                    // Cancelling the previous decode means its onPostExecute will
                                    // not run, so only the newest result updates the sheet.
                                    if(analyzeBitmapAsync != null)
                                        analyzeBitmapAsync.cancel(true);
                                    analyzeBitmapAsync = new AnalyzeBitmapAsync(pos);
                                    analyzeBitmapAsync.execute(bitmap);
                                }
                            }
                        }
                    });
                } else {
                    //分析图片二维码
                    if (AppConfigConstance.isQRCodeImgDroid) {
                        if(analyzeBitmapAsync != null)
                         analyzeBitmapAsync.cancel(true);
                        analyzeBitmapAsync = new AnalyzeBitmapAsync(pos);
                        analyzeBitmapAsync.execute(fragment.getImageBitmap());
                    }
                }
            }
        }
    }

    protected AnalyzeBitmapAsync analyzeBitmapAsync;
    /**
     * Decodes QR text from a bitmap on a worker thread and caches the result under the page
     * position it was started for.
     */
    class AnalyzeBitmapAsync extends AsyncTask<Bitmap,Integer,String>{
        private int position ;

        public AnalyzeBitmapAsync(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return QRCodeDecoderUtil.syncDecodeQRCode(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(qrcodeResult == null)
                qrcodeResult = new HashMap<Integer, String>();
            // The result is cached before the empty check, so a bitmap without a code is not
            // decoded again.
            qrcodeResult.put(position,result);
            if(TextUtils.isEmpty(result))
                return;
            if(actionSheet != null){
                // Replaces the sheet's buttons so the QR action appears next to save.
                actionSheet.changeItems((new String[]{getString(R.string.dialog_chat_multiple_image_save),getString(R.string.dialog_chat_multiple_image_qrcode)}));
                if(imageActionSheetListener != null)
                imageActionSheetListener.setQrCodeResult(result);
            }
        }
    }

    /**
     * Builds paths for one image message from its JSON content. A local path is set only for
     * messages sent by the current user whose physical-file record, found by the JSON clientId,
     * points to an existing file. webPath always comes from the JSON. Returns null for a null
     * message.
     */
    public ImageBean initMsgBean(AbstractMsgHis msgChatBean) {
        ImageBean imageBean = new ImageBean();
        if (msgChatBean == null) {
            imageBean = null;
        } else {
            try {
                JSONObject joSummary = new JSONObject(msgChatBean.messageContent);
                String clientId = joSummary.has("clientId") ? joSummary.getString("clientId") : null;
                MpPhysicalFiles mpPhysicalFiles = null;
                if (!TextUtils.isEmpty(clientId)) {
                    mpPhysicalFiles = DbOperationUtils.getMpPhysicalFilesByClientId(clientId);
                }
                if (mpPhysicalFiles != null) {
                    // Example: an image the user sent whose local file was since deleted keeps
                    // localPath null, so the web path is used.
                    if (!StringUtils.isNullOrEmpty(msgChatBean.fromType) && "USER".equalsIgnoreCase(msgChatBean.fromType)
                            && msgChatBean.fromId == VPClient.getUserId()) {//如果是USER并且是自己发出去的，就走本地文件
                        if (!TextUtils.isEmpty(mpPhysicalFiles.localPath)) {
                            File file = new File(mpPhysicalFiles.localPath);
                            if (file.exists())
                                imageBean.setLocalPath(mpPhysicalFiles.localPath);
                        }
                    }
                }
                // getString throws if the key is missing; the catch then returns the bean with
                // only what was set before.
                imageBean.setWebPath(joSummary.getString("webPath"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageBean;
    }

    public class ImageBean {
        String webPath;
        String localPath;

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getWebPath() {
            return webPath;
        }

        public void setWebPath(String webPath) {
            this.webPath = webPath;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // qrCodeResultManger exists only if the QR button was tapped.
        if(qrCodeResultManger != null)
            qrCodeResultManger.unregisterEventBus();
    }

    /**
     * A single listener is reused across sheets; its url and QR text are overwritten each time a
     * sheet is shown.
     */
    class ImageActionSheetListener implements ActionSheet.ActionSheetListener {
        private  String url;
        private String qrCodeResult;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setQrCodeResult(String qrCodeResult) {
            this.qrCodeResult = qrCodeResult;
        }

        public ImageActionSheetListener() {
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // Indices follow the button order given to the sheet: 0 is save, 1 is the QR action.
            if (index == 0) {
                FileUtils.savePicAsync(ChatMultipleImageShowActivity.this,url);
            }else if(index == 1){

               // Created lazily and kept for the activity's lifetime so onDestroy can unregister
               // it.
               if(qrCodeResultManger == null)
                   qrCodeResultManger = new QrCodeResultManger(ChatMultipleImageShowActivity.this);
                if(!StringUtils.isNullOrEmpty(qrCodeResult))
                    qrCodeResultManger.doReuslt(qrCodeResult,0);
            }
        }
    }

}
