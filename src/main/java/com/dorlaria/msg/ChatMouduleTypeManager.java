/*
 * Keeps a registry of message-module handlers and sends chat and notification work to the handler
 * that matches a module type or message class. The constructor loads handler definitions from the
 * module_type XML, and addMoudule creates each handler by reflection. Every lookup scans the list
 * in order and delegates to the first match. If nothing matches, or the input or registry is
 * empty, it returns a default such as null, 0 or an empty string. Lookups use the handler's own
 * getMouduleTypeName, not the type it was registered under.
 */
package com.dorlaria.msg;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.bean.ModuleTypeBean;
import com.dorlaria.chat.interfaces.IMsgMouduleTypeDetail;
import com.dorlaria.chat.util.ModuleTypePullUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMouduleTypeManager {

    /**
     * Pairs one created handler with the type key it was registered under; addMoudule uses that
     * key to drop earlier entries for the same type.
     */
    class ModuleConfigItem {
        protected IMsgMouduleTypeDetail cacheItem;
        protected String moduleType;

        public IMsgMouduleTypeDetail getCacheItem() {
            return cacheItem;
        }

        public void setCacheItem(IMsgMouduleTypeDetail cacheItem) {
            this.cacheItem = cacheItem;
        }

        public String getMouduleType() {
            return moduleType;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }
    }

    /**
     * Registered handlers in insertion order. initDefaultType rebuilds this list, so running it
     * again loses any handlers added later through addMoudule.
     */
    private List<ModuleConfigItem> itemConfig = new ArrayList<>();

    public ChatMouduleTypeManager() {
        initDefaultType();
    }

    /**
     * Replaces the registry with a fresh list, then registers each entry parsed from module_type
     * using VPClient's application context. A null or empty parse leaves the registry empty, and
     * every lookup then returns its default.
     */
    public void initDefaultType() {
        itemConfig = new ArrayList<>();

        List<ModuleTypeBean> msgFactoryList = new ModuleTypePullUtil().getModuleTypeDataFromXml(VPClient.getInstance().getApplicationContext(), "module_type");
        if (msgFactoryList != null && msgFactoryList.size() > 0) {
            for (int i = 0; i < msgFactoryList.size(); i++) {
                ModuleTypeBean factory = msgFactoryList.get(i);
                addMoudule(factory.getType(), factory.getClassName(), factory.getConfigParams());
            }
        }
    }

    public void addMoudule(String type, String clzName, List<ChatConfigParams> configParams){
        // A handler needs both a class name and a type; otherwise only an error is logged and the
        // registry stays unchanged.
        if (!TextUtils.isEmpty(clzName) && type != null ) {
            if(itemConfig == null){
                itemConfig = new ArrayList<>();
            }

            // Removes every earlier entry with the same type, so registering a type again replaces
            // it. Stepping i back after remove stops the shifted element from being skipped: with
            // types [a, a, b], removing index 0 moves the second a into index 0, and i-- checks
            // that index again.
            for (int i = 0; i < itemConfig.size(); i++) {
                if(itemConfig.get(i).getMouduleType().equals(type)){
                    itemConfig.remove(i);
                    i--;
                }
            }

            ModuleConfigItem item = new ModuleConfigItem();
            // The class needs an accessible no-argument constructor and must implement
            // IMsgMouduleTypeDetail. If loading, creation, the cast or init throws an Exception,
            // nothing is added. Older entries were already removed, so the type is then left with
            // no handler.
            try {
                IMsgMouduleTypeDetail cacheItem = (IMsgMouduleTypeDetail) Class.forName(clzName).newInstance();
                cacheItem.init(configParams);
                item.setCacheItem(cacheItem);
                item.setModuleType(type);
                itemConfig.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            LogUtils.e("ChatMouduleTypeManager.addMoudule params type("+ type +") or clzName("+ clzName +") is empty");
        }
    }

    /**
     * Returns the class reported by the first handler whose type name equals moduleType, or null.
     */
    public Class getMouduleClass(String moduleType) {
        Class cls = null;
        if (moduleType != null && itemConfig != null && itemConfig.size() != 0)
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleType)) {
                    cls = item.getCacheItem().getMouduleTypeClass();
                    break;
                }
            }
        return cls;
    }

    /**
     * Builds an array parallel to the arguments, where slot i holds the matching handler's result
     * for list[i]. The handler is found by the runtime class name of the list's first element, and
     * only that element is checked. Empty lists and unmatched classes leave their slot null. No
     * lists or no handlers give a null array.
     */
    public LongSparseArray[] getConversationLastestMsg(List... list) {
        LongSparseArray[] longSparseArray = null;
        if (list != null && list.length != 0 && itemConfig != null && itemConfig.size() != 0) {
            longSparseArray = new LongSparseArray[list.length];
            for (int i = 0; i < list.length; i++) {
                List muduel = list[i];
                if (muduel == null || muduel.size() == 0)
                    continue;
                String clzName = muduel.get(0).getClass().getName();
                for (ModuleConfigItem item : itemConfig) {
                    if (item.getCacheItem().getMouduleTypeClassName().equals(clzName)) {
                        longSparseArray[i] = item.getCacheItem().getConversationLastestMsg(list[i]);
                        break;
                    }
                }
            }
        }
        return longSparseArray;
    }

    /**
     * Pairs notifyMsgArray[i] with conversationLastMsg[i], so notifyMsgArray[i] must exist and be
     * non-null for each non-empty conversation array. The caller's conversation arrays are pruned
     * in place before the handler summarizes them.
     */
    public LongSparseArray[] getNoticicationLastestMsg(LongSparseArray[] notifyMsgArray, LongSparseArray<? extends AbstractMsgHis>... conversationLastMsg) {
        LongSparseArray[] longSparseArray = null;
        if (conversationLastMsg != null && conversationLastMsg.length != 0
                && notifyMsgArray != null && notifyMsgArray.length != 0
                && itemConfig != null && itemConfig.size() != 0) {
            longSparseArray = new LongSparseArray[conversationLastMsg.length];
            for (int i = 0; i < conversationLastMsg.length; i++) {
                LongSparseArray muduel = conversationLastMsg[i];
                if (muduel == null || muduel.size() == 0)
                    continue;
                // The type is read before pruning, so the handler is still found and called even
                // if every entry is then removed.
                String typeName = ((AbstractMsgHis) muduel.valueAt(0)).moduleType;
                // Walks backwards so that removeAt does not shift entries not yet visited.
                // Example: with keys 5 and 9, and only 9 present in notifyMsgArray[i], key 5 is
                // removed and just 9 reaches the handler.
                for (int p = conversationLastMsg[i].size() - 1; p >= 0; p--) {
                    //清空无效的会话
                    if (notifyMsgArray[i].get(conversationLastMsg[i].keyAt(p)) == null) {
                        conversationLastMsg[i].removeAt(p);
                    }
                }
                for (ModuleConfigItem item : itemConfig) {
                    if (item.getCacheItem().getMouduleTypeName().equals(typeName)) {
                        longSparseArray[i] = item.getCacheItem().getNoticicationLastestMsg(conversationLastMsg[i]);
                        break;
                    }
                }
            }
        }
        return longSparseArray;
    }


    /**
     * Maps a bean class name to the type name of the first handler reporting that class; null for
     * an empty name or no match.
     */
    public String getMouduleName(String mouduleClsName) {
        String name = null;
        if (mouduleClsName != null && !mouduleClsName.equals("") && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeClassName().equals(mouduleClsName)) {
                    name = item.getCacheItem().getMouduleTypeName();
                    break;
                }
            }
        }
        return name;
    }

    public String getMouduleTypeTableName(String mouduleType) {
        String name = null;
        if (mouduleType != null && !mouduleType.equals("") && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(mouduleType)) {
                    name = item.getCacheItem().getMouduleTypeTableName();
                    break;
                }
            }
        }
        return name;
    }


    /**
     * Returns the AbstractMsgHis object the matching handler supplies, or null for an empty type
     * or no match.
     */
    public AbstractMsgHis getMsgHisBeanClass(String mouduleType) {
        AbstractMsgHis beanClass = null;
        if (mouduleType != null && !mouduleType.equals("") && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(mouduleType)) {
                    beanClass = item.getCacheItem().getMsgHisBeanClass();
                    break;
                }
            }
        }
        return beanClass;
    }

    /**
     * Returns 0 when the bean, its type or a matching handler is missing, so that result cannot be
     * told apart from a real id of 0.
     */
    public long getContactId(AbstractMsgHis bean) {
        long id = 0;
        if (bean != null && bean.moduleType != null && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(bean.moduleType)) {
                    id = item.getCacheItem().getContactId(bean);
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Falls back to an empty string rather than null when the bean, its type or a handler is
     * missing; getNotifyContent and getContactType use the same default.
     */
    public String getNotifyTitle(AbstractMsgHis bean) {
        String title = "";
        if (bean != null && bean.moduleType != null && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(bean.moduleType)) {
                    title = item.getCacheItem().getNotifyTitle(bean);
                    break;
                }
            }
        }
        return title;
    }

    public String getNotifyContent(AbstractMsgHis bean) {
        String content = "";
        if (bean != null && bean.moduleType != null && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(bean.moduleType)) {
                    content = item.getCacheItem().getNotifyContent(bean);
                    break;
                }
            }
        }
        return content;
    }

    public String getContactType(AbstractMsgHis bean) {
        String contactType = "";
        if (bean != null && bean.moduleType != null && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(bean.moduleType)) {
                    contactType = item.getCacheItem().getContactType(bean);
                    break;
                }
            }
        }
        return contactType;
    }

    public Class getActivity(String moduleType) {
        Class cms = null;
        if (moduleType != null && moduleType != null && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleType)) {
                    cms = item.getCacheItem().getActivity();
                    break;
                }
            }
        }
        return cms;
    }


    /**
     * A moduleTypeId of 0 or an empty type skips the lookup and yields 0, as does an unmatched
     * type.
     */
    public long getUnReadCount(long moduleTypeId, String moduleType) {
        long count = 0;
        if (moduleTypeId != 0 && !TextUtils.isEmpty(moduleType) && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleType)) {
                    count = item.getCacheItem().getUnReadCount(moduleTypeId);
                    break;
                }
            }
        }
        return count;
    }


    public String getToType(String moduleType) {
        String toType = null;
        if (!TextUtils.isEmpty(moduleType) && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleType)) {
                    toType = item.getCacheItem().getToType();
                    break;
                }
            }
        }
        return toType;
    }

    /**
     * Hands one bean to the matching handler and discards what the handler returns.
     */
    public void broadcastMessage(String moduleTypeName, AbstractMsgHis bean) {
        if (!StringUtils.isNullOrEmpty(moduleTypeName)
                && bean != null
                && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleTypeName)) {
                    item.getCacheItem().broadcastMessage(bean);
                    break;
                }
            }
        }

    }

    /**
     * Runs each bean through the matching handler's broadcastMessage and keeps only the non-null
     * results, in input order. Returns null when the name or list is empty or no handlers exist.
     * Returns an empty list when the inputs are valid but no handler matches, so callers must
     * handle both cases.
     */
    public List<? extends AbstractMsgHis> broadcastMessageList(String moduleTypeName, List<? extends AbstractMsgHis> beanList) {
        List<AbstractMsgHis> broadcastList = new ArrayList<AbstractMsgHis>();
        if (!StringUtils.isNullOrEmpty(moduleTypeName)
                && beanList != null && beanList.size() != 0
                && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleTypeName)) {
                    for (int i = 0; i < beanList.size(); i++) {
                        AbstractMsgHis msg = item.getCacheItem().broadcastMessage(beanList.get(i));
                        if (msg != null) {
                            broadcastList.add(msg);
                        }
                    }
                    break;
                }
            }
            return broadcastList;
        }
        return null;
    }

    /**
     * Passes the list unchanged to the handler, which may get null or an empty list because
     * neither is checked here.
     */
    public void resetUnReadState(String moduleType, List<? extends AbstractMsgHis> list) {
        if (!StringUtils.isNullOrEmpty(moduleType) && itemConfig != null && itemConfig.size() != 0) {
            for (ModuleConfigItem item : itemConfig) {
                if (item.getCacheItem().getMouduleTypeName().equals(moduleType)) {
                    item.getCacheItem().resetUnReadState(list);
                    break;
                }
            }
        }

    }

    /**
     * Uses the same parallel-array scheme as getConversationLastestMsg: the handler is chosen by
     * the class of the first element in each list, and the slot stays null for empty lists or no
     * match.
     */
    public LongSparseArray[] getNoticeMsgArrays(List<? extends AbstractMsgHis>[] pullCacheMsgCache) {
        LongSparseArray[] array = null;
        if (pullCacheMsgCache != null && pullCacheMsgCache.length != 0
                && itemConfig != null && itemConfig.size() != 0) {
            array = new LongSparseArray[pullCacheMsgCache.length];
            for (int i = 0; i < pullCacheMsgCache.length; i++) {
                List<? extends AbstractMsgHis> muduel = pullCacheMsgCache[i];
                if (muduel == null || muduel.size() == 0) {
                    continue;
                }
                String clzName = muduel.get(0).getClass().getName();
                for (ModuleConfigItem item : itemConfig) {
                    if (item.getCacheItem().getMouduleTypeClassName().equals(clzName)) {
                        array[i] = item.getCacheItem().getNoticeMsgArrays(muduel);
                        break;
                    }
                }
            }
        }
        return array;
    }


}
