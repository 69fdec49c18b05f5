package com.dorlaria.chat.manager;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个会话的本地消息记录：按页往前加载历史，加载新到的消息，算日期分隔和未读位置。
 * 结果在主线程交给 OnLoadHisListener。
 */
public class ChatHisManager {

    /**
     * 每页条数
     */
    public static final int PAGE_SIZE = 20;
    /**
     * 相邻两条消息间隔超过 5 分钟时显示日期
     */
    public static final long SHOW_DATE_INTERVAL = 5 * 60 * 1000;

    public interface OnLoadHisListener {
        void onLoadHisMsgFinish(List<AbstractMsgHis> list);

        void onLoadNewMsgFinish(List<AbstractMsgHis> list);

        void onLoadAtMsgFinish(List<AbstractMsgHis> list);

        void onLoadUnreadwMsgFinish(List<AbstractMsgHis> list);

        void onLoadAppointedMsgFinish(List<AbstractMsgHis> list);
    }

    protected String moduleType;
    protected long contactId;
    protected OnLoadHisListener listener;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /** 从末尾算已加载的条数 */
    protected long loadedCount = 0;
    protected boolean hasMoreHis = true;
    /** 已交给界面的消息 */
    protected List<AbstractMsgHis> loadedList = new ArrayList<>();
    protected Set<String> loadedClientIds = new HashSet<>();

    public ChatHisManager(String moduleType, long contactId, OnLoadHisListener listener) {
        this.moduleType = moduleType;
        this.contactId = contactId;
        this.listener = listener;
    }

    /**
     * 该模块的消息实体类（module_type 配置）
     */
    protected Class getHisClass() {
        return VPIMClient.getInstance().getChatMouduleTypeManager().getMouduleClass(moduleType);
    }

    protected QueryBuilder newQuery() throws Exception {
        QueryBuilder builder = VPClient.getDao(getHisClass()).queryBuilder();
        Where where = builder.where();
        if ("GROUP".equalsIgnoreCase(moduleType)) {
            where.eq("GROUP_ID", contactId);
        } else {
            long userId = VPClient.getUserId();
            where.or(where.and(where.eq("FROM_ID", contactId), where.eq("TO_ID", userId)),
                    where.and(where.eq("FROM_ID", userId), where.eq("TO_ID", contactId)));
        }
        return builder;
    }

    protected long count() throws Exception {
        return newQuery().setCountOf(true).countOf();
    }

    /**
     * 按 rowid 顺序取 [offset, offset+limit)
     */
    protected List<AbstractMsgHis> query(long offset, long limit) throws Exception {
        if (limit <= 0) {
            return new ArrayList<>();
        }
        return newQuery().orderByRaw("rowid").offset(offset).limit(limit).query();
    }

    /**
     * 再往前取一页，返回按时间先后排列的消息
     */
    protected List<AbstractMsgHis> loadPage() {
        List<AbstractMsgHis> list = new ArrayList<>();
        try {
            long total = count();
            long end = total - loadedCount;
            long start = Math.max(0, end - PAGE_SIZE);
            list = query(start, end - start);
            loadedCount = total - start;
            hasMoreHis = start > 0;
        } catch (Exception e) {
            e.printStackTrace();
            hasMoreHis = false;
        }
        return remember(list, true);
    }

    protected List<AbstractMsgHis> remember(List<AbstractMsgHis> list, boolean atTop) {
        List<AbstractMsgHis> result = new ArrayList<>();
        for (AbstractMsgHis his : list) {
            if (his.clientId == null || loadedClientIds.add(his.clientId)) {
                result.add(his);
            }
        }
        if (atTop) {
            loadedList.addAll(0, result);
        } else {
            loadedList.addAll(result);
        }
        return result;
    }

    protected void post(final int what, final List<AbstractMsgHis> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        listener.onLoadHisMsgFinish(list);
                        break;
                    case 1:
                        listener.onLoadNewMsgFinish(list);
                        break;
                    case 2:
                        listener.onLoadAtMsgFinish(list);
                        break;
                    default:
                        listener.onLoadAppointedMsgFinish(list);
                        break;
                }
            }
        });
    }

    /**
     * 第一页或再往前一页历史
     */
    public void loadFirstMsgHis() {
        List<AbstractMsgHis> list = loadPage();
        showMoreHisDate(list);
        post(0, list);
    }

    /**
     * 界面还没有消息时收到新消息：按第一次加载处理，结果作为新消息交出
     */
    public void loadFirstNewHis() {
        List<AbstractMsgHis> list = loadPage();
        showMoreHisDate(list);
        post(1, list);
    }

    /**
     * 加载上次之后新存入的消息
     */
    public void loadNewHis() {
        List<AbstractMsgHis> list = new ArrayList<>();
        try {
            long total = count();
            // 多取一页，已交出的按 clientId 去掉
            long start = Math.max(0, total - loadedCount - PAGE_SIZE);
            list = remember(query(start, total - start), false);
            loadedCount = total;
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNewHisDate(list);
        post(1, list);
    }

    /**
     * 一直往前加载到 msgId 那条（@我的消息）
     */
    public void loadAtMessage(long msgId) {
        List<AbstractMsgHis> result = new ArrayList<>();
        while (hasMoreHis && !containsMsgId(result, msgId)) {
            result.addAll(0, loadPage());
        }
        post(2, result);
    }

    /**
     * 打开会话时定位到指定 clientId 的消息：从它所在的页一直加载到最新
     */
    public void loadAppointedClientId(String clientId) {
        List<AbstractMsgHis> result = new ArrayList<>();
        do {
            result.addAll(0, loadPage());
        } while (hasMoreHis && !loadedClientIds.contains(clientId));
        showMoreHisDate(result);
        post(3, result);
    }

    protected boolean containsMsgId(List<AbstractMsgHis> list, long msgId) {
        for (AbstractMsgHis his : list) {
            if (his.msgId == msgId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 最新一条别人发来的未读消息的 msgStamp，并把已加载的这些消息记为已读；没有时为 0
     */
    public long getUnreadMsgStamp() {
        long stamp = 0;
        long userId = VPClient.getUserId();
        for (AbstractMsgHis his : loadedList) {
            if (his.fromId != userId && !"Y".equalsIgnoreCase(his.isRead)) {
                stamp = Math.max(stamp, his.msgStamp);
                his.isRead = "Y";
            }
        }
        return stamp;
    }

    /**
     * 关闭会话时已加载的别人发来的最新消息的 msgStamp
     */
    public long getUnreadMsgStampForDestory() {
        long stamp = 0;
        long userId = VPClient.getUserId();
        for (AbstractMsgHis his : loadedList) {
            if (his.fromId != userId) {
                stamp = Math.max(stamp, his.msgStamp);
            }
        }
        return stamp;
    }

    public boolean isHasMoreHis() {
        return hasMoreHis;
    }

    /**
     * 重算整个列表的日期分隔：第一条和与上一条相隔超过 5 分钟的显示日期
     */
    public void showMoreHisDate(List<AbstractMsgHis> list) {
        if (list == null) {
            return;
        }
        AbstractMsgHis last = null;
        for (AbstractMsgHis his : list) {
            his.isShowDate = isShowDate(last, his) ? "Y" : "N";
            last = his;
        }
    }

    protected void showNewHisDate(List<AbstractMsgHis> list) {
        AbstractMsgHis last = loadedList.size() > list.size() ? loadedList.get(loadedList.size() - list.size() - 1) : null;
        for (AbstractMsgHis his : list) {
            his.isShowDate = isShowDate(last, his) ? "Y" : "N";
            last = his;
        }
    }

    protected boolean isShowDate(AbstractMsgHis last, AbstractMsgHis his) {
        return last == null || last.sendDate == null || his.sendDate == null
                || his.sendDate.getTime() - last.sendDate.getTime() > SHOW_DATE_INTERVAL;
    }

    /**
     * 界面自己加上的消息（刚发送的），之后的 loadNewHis 不再交出它
     */
    public void addNewMsg(AbstractMsgHis his) {
        if (his == null) {
            return;
        }
        List<AbstractMsgHis> list = remember(Collections.singletonList(his), false);
        showNewHisDate(list);
        loadedCount += list.size();
    }

    /**
     * 清空记录后从头开始
     */
    public void clear() {
        loadedList.clear();
        loadedClientIds.clear();
        loadedCount = 0;
        hasMoreHis = false;
    }
}
