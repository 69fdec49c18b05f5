/*
 * Builds and handles the long-press menu of a chat message row. init copies the context, message
 * type, row holder, target view, position, message, callback and current user id into fields this
 * class inherits, then attaches a long-click listener to the view. On each long press,
 * getClickMenu turns the message type, send state, sender, public-account flags and message age
 * into an array of localized labels, and an AlertDialog lists them. The chosen label text goes to
 * onClick, which picks a per-type handler. That handler matches the text against the same string
 * resources and forwards to the IMsgTypeCallBack or opens a confirm or voice-recognition dialog.
 */
package com.dorlaria.chat.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.beans.IWPTBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.msgtype.AbstractChatMsgLongClickManger;
import com.dorlaria.chat.util.voice.VoiceRegnizeUtils;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.Date;

/**
 * The long-press listener reads the msgType field at press time rather than a captured copy, so a
 * later init call on the same instance changes the type used by listeners attached earlier.
 */
public class ChatMsgLongClickManager extends AbstractChatMsgLongClickManger
{
    //判断超过10分钟不能撤回
    protected final long diffTime = 10 * 60 * 1000;
    /**
     * 初始化VIEW
     *
     * @param con
     * @param msgType
     * @param viewHolder
     * @param clickView
     * @param position
     */
    public void init(Context con, String msgType, long userId, RecyclerView.ViewHolder viewHolder, View clickView, int position, AbstractMsgHis msgBean,IMsgTypeCallBack callBack)
    {
        // Every field must be set before initLongClick runs at the end, because that method, the
        // menu builder and the handlers read these fields rather than their own arguments; a
        // userId of 0 makes getClickMenu return null, so no menu is ever shown.
        this.mContext = con;
        this.msgType = msgType;
        this.holder = viewHolder;
        this.clickView = clickView;
        this.position = position;
        this.msgChatBean = msgBean;
        this.msgTypeCallBack = callBack;
        this.userId = userId;
        // Attach the listener last, once every field it and getClickMenu depend on has been filled
        // in.
        initLongClick();
    }
    
    protected void initLongClick()
    {
        // Passes the stored fields on; the message type is not passed here and is read from the
        // msgType field when the press happens.
        initLongClick(mContext, holder, clickView,position, msgChatBean,msgTypeCallBack);
    }
    
    /**
     * Returns the labels to show for a message, or null when nothing applies. Null comes back when
     * type is null or empty, msgBean is null, userId is 0, the stored msgChatBean has no
     * sendState, or the type matches none of the names tested below. Labels are read from
     * mContext, so init must have run first. Type names match ignoring case, while send states are
     * compared exactly.
     */
    protected String[] getClickMenu(String type,AbstractMsgHis msgBean)
    {
        String[] clickItems = null;
        if(StringUtils.isNullOrEmpty(type)||msgBean==null ||userId == 0 ||msgChatBean.sendState==null)
        {
            return clickItems;
        }
        // timeOut marks a message whose age has reached the ten-minute limit held in diffTime;
        // only the user's own messages that are not timed out get the withdrawal item.
        boolean timeOut = false;
        Date cur = new Date();
        // sendDate must be non-null here. Example: a message sent 9 minutes ago gives 540000 -
        // 600000 = -60000, so timeOut stays false and withdrawal is offered; at exactly 10 minutes
        // the difference is 0 and withdrawal is no longer offered. A sendDate ahead of the device
        // clock also gives a negative difference.
        long timeDiff = cur.getTime() - msgBean.sendDate.getTime() - diffTime;
        if (timeDiff >= 0)
        {
            timeOut = true;
        }
        // Text messages get the richest menu; the order of labels in each array is the order shown
        // in the dialog.
        if (type.equalsIgnoreCase("TEXT"))
        {
            // For the types that test state, only NORMAL and ERROR produce a menu; any other state
            // leaves clickItems null and no dialog opens.
            if (msgBean.sendState.equals("NORMAL"))
            {
                // A message counts as the user's own when its fromId equals the userId passed to
                // init.
                if (msgBean.fromId == userId)
                {
                    // Messages to or from a public account (fromType or toType equal to PUBLICNO,
                    // in any case) get a reduced menu with no withdrawal, forward or collect.
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            // The discuss item appears only when topics are enabled in
                            // AppConfigConstance and either side of the message is a group, and it
                            // always sits right after copy.
                            if(AppConfigConstance.isTopicEnable&&("GROUP".equalsIgnoreCase(msgBean.fromType)||"GROUP".equalsIgnoreCase(msgBean.toType)))
                            {
                                // A timed-out own group text with topics on gives five items:
                                // copy, discuss, forward, collect, delete.
                                clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_discuss), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                            }else
                            {
                                clickItems = new String[] { mContext.getString(R.string.msg_item_copy),  mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                            }
                            
                        } else
                        //自己发的没超过10分钟
                        {
                            if(AppConfigConstance.isTopicEnable&&("GROUP".equalsIgnoreCase(msgBean.fromType)||"GROUP".equalsIgnoreCase(msgBean.toType)))
                            {
                                // Example: an own group text sent 3 minutes ago with topics on
                                // gives six items: copy, discuss, withdrawal, forward, collect,
                                // delete.
                                clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_discuss),mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };    
                            }
                            else
                            {
                                // Same as the group case minus discuss, so five items, with
                                // withdrawal right after copy.
                                clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                            }
                            
                        }
                    } else
                    {
                        //自己的应用号发的只能复制删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_delete) };
                    }
                } else
                {
                    // Messages from others never get withdrawal, whatever their age, so timeOut is
                    // not consulted in this branch.
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        if(AppConfigConstance.isTopicEnable&&("GROUP".equalsIgnoreCase(msgBean.fromType)||"GROUP".equalsIgnoreCase(msgBean.toType)))
                        {
                            // Others' group text with topics on keeps discuss but has no
                            // withdrawal, so it ends up with the same five items as a timed-out
                            // own message.
                            clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_discuss), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                        }else
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_copy),  mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                        }
                        
                    }else
                    {
                        //别人发的来自应用号，只能复制删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_delete) };
                    }
                }
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                if(AppConfigConstance.isTopicEnable&&("GROUP".equalsIgnoreCase(msgBean.fromType)||"GROUP".equalsIgnoreCase(msgBean.toType)))
                {
                    // A failed text keeps copy and delete, with discuss added in a topic-enabled
                    // group; forward, collect and withdrawal are not offered.
                    clickItems = new String[] { mContext.getString(R.string.msg_item_copy),mContext.getString(R.string.msg_item_discuss), mContext.getString(R.string.msg_item_delete) };    
                }else
                {
                    clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_delete) };
                }
                
            }
        } else if (type.equalsIgnoreCase("LOCATION"))
        {
            // Location, card, file and video messages share one layout: withdrawal only for own
            // non-public messages inside ten minutes, forward for any non-public message, and
            // delete in every case.
            if (msgBean.sendState.equals("NORMAL"))
            {
                if (msgBean.fromId == userId)
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            // Example: an own location message sent 15 minutes ago gives forward
                            // and delete.
                            clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        } else
                        //自己发的没超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        }
                    } else
                    {
                        //自己的应用号发的只能删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                } else
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                    }else
                    {
                        //别人的应用号发的只能删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                }
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
            }
        } else if (type.equalsIgnoreCase("IMAGE"))
        {
            // Images add save and collect; save stays available even for public-account and failed
            // messages, where forward and collect are dropped.
            if (msgBean.sendState.equals("NORMAL"))
            {
                if (msgBean.fromId == userId)
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            clickItems = new String[] {  mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_chat_img_save), mContext.getString(R.string.msg_item_collect),mContext.getString(R.string.msg_item_delete) };
                        } else
                        //自己发的没超过10分钟
                        {
                            // Example: an own image sent 1 minute ago gives withdrawal, forward,
                            // save, collect, delete.
                            clickItems = new String[] { mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_chat_img_save),mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                            
                        }
                    } else
                    {
                        //自己的应用号发的只能保存删除
                        clickItems = new String[] { mContext.getString(R.string.msg_chat_img_save), mContext.getString(R.string.msg_item_delete) };
                    }
                } else
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_chat_img_save),mContext.getString(R.string.msg_item_collect), mContext.getString(R.string.msg_item_delete) };
                        
                    } else
                    {
                        //别人的应用号发的只能保存删除
                        clickItems = new String[] { mContext.getString(R.string.msg_chat_img_save),  mContext.getString(R.string.msg_item_delete) };
                    }
                }
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                clickItems = new String[] { mContext.getString(R.string.msg_chat_img_save), mContext.getString(R.string.msg_item_delete) };
            }
        } else if (type.equalsIgnoreCase("CARD"))
        {
            if (msgBean.sendState.equals("NORMAL"))
            {
                if (msgBean.fromId == userId)
                {
                    // Card messages follow exactly the location rules; there is no copy or collect
                    // for cards.
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        } else
                        //自己发的没超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                            
                        }
                    } else
                    {
                        //自己的应用号发的只能删除
                        
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                } else
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        
                    } else
                    {
                        //别人的应用号发的只能删除
                        
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                }
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
            }
        } else if (type.equalsIgnoreCase("VOICE"))
        {
            // Voice menus have no forward or collect. Delete comes first, and voice-to-text is
            // appended last whenever AppConfigConstance.isVoiceRegnizeEnable is set, for own,
            // others' and public-account messages alike.
            if (msgBean.sendState.equals("NORMAL"))
            {
                if (msgBean.fromId == userId)
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            if( AppConfigConstance.isVoiceRegnizeEnable)
                            {
                                clickItems = new String[]{ mContext.getString(R.string.msg_item_delete),mContext.getString(R.string.voice_to_text)};
                            }else
                            {
                                clickItems =new String[] { mContext.getString(R.string.msg_item_delete)};
                            }
                            
                        } else
                        //自己发的没超过10分钟
                        {
                            if(AppConfigConstance.isVoiceRegnizeEnable)
                            {
                                // Example: an own voice message sent 2 minutes ago with
                                // recognition on gives withdrawal, delete, voice-to-text.
                                clickItems = new String[] { mContext.getString(R.string.msg_item_longclick_withdrawal),mContext.getString(R.string.msg_item_delete),mContext.getString(R.string.voice_to_text)};
                            }else
                            {
                                clickItems =new String[] {mContext.getString(R.string.msg_item_longclick_withdrawal),mContext.getString(R.string.msg_item_delete)};
                            }
                        }
                    } else
                    {
                        //自己的应用号发的
                        
                        if( AppConfigConstance.isVoiceRegnizeEnable)
                        {
                            clickItems = new String[]{ mContext.getString(R.string.msg_item_delete),mContext.getString(R.string.voice_to_text)};
                        }else
                        {
                            clickItems =new String[] { mContext.getString(R.string.msg_item_delete)};
                        }
                    }
                } else
                {
                    // For voice messages from others, the public-account branch and the plain
                    // branch build the same arrays.
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        
                        if( AppConfigConstance.isVoiceRegnizeEnable)
                        {
                            clickItems = new String[]{ mContext.getString(R.string.msg_item_delete),mContext.getString(R.string.voice_to_text)};
                        }else
                        {
                            clickItems =new String[] { mContext.getString(R.string.msg_item_delete)};
                        }
                        
                    } else
                    {
                        //别人的应用号发的
                        if( AppConfigConstance.isVoiceRegnizeEnable)
                        {
                            clickItems = new String[]{ mContext.getString(R.string.msg_item_delete),mContext.getString(R.string.voice_to_text)};
                        }else
                        {
                            clickItems =new String[] { mContext.getString(R.string.msg_item_delete)};
                        }
                        
                    }
                }
                
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
            }
        } else if (type.equalsIgnoreCase("SMS"))
        {
            // SMS messages get only delete, and only in NORMAL state; a failed SMS returns null
            // and shows no menu.
            if (msgBean.sendState.equals("NORMAL"))
            {
                clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
            }
        } else if (type.equalsIgnoreCase("DEFAULT"))
        {
            // DEFAULT, WEB, SINGLEWEB, SERVFORWARD and APPFORWARD ignore send state, sender and
            // age, and always return a fixed list.
            clickItems = new String[] { mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_delete) };
        } else if (type.equalsIgnoreCase("WEB"))
        {
            clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
        }else if (type.equalsIgnoreCase("SINGLEWEB"))
        {
            clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
        } else if (type.equalsIgnoreCase("FILE"))
        {
            // File messages follow the location rules: withdrawal within ten minutes for own
            // non-public messages, forward for non-public ones, and delete always.
            if (msgBean.sendState.equals("NORMAL"))
            {
                if (msgBean.fromId == userId)
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        } else
                        //自己发的没超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        }
                    } else
                    {
                        //自己的应用号发的只能删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                } else
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                    }else
                    {
                        //别人的应用号发的只能删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                }
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
            }
        } else if (type.equalsIgnoreCase("VIDEO"))
        {
            // Video messages use the same rules as file messages.
            if (msgBean.sendState.equals("NORMAL"))
            {
                if (msgBean.fromId == userId)
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        if (timeOut)                //自己发的超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        } else
                        //自己发的没超过10分钟
                        {
                            clickItems = new String[] { mContext.getString(R.string.msg_item_longclick_withdrawal), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        }
                    } else
                    {
                        //自己的应用号发的只能删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                } else
                {
                    if (!"PUBLICNO".equalsIgnoreCase(msgBean.fromType) && !"PUBLICNO".equalsIgnoreCase(msgBean.toType))
                    {
                        //别人发的
                        clickItems = new String[] { mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete) };
                        
                    }else
                    {
                        //别人的应用号发的只能删除
                        clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
                    }
                }
            } else if (msgBean.sendState.equals("ERROR"))
            {
                //发送失败
                clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
            }
        } else if(type.equalsIgnoreCase("SERVFORWARD")){
            // Service-forwarded and app-forwarded messages can only be deleted.
            clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
        }else if(type.equalsIgnoreCase("APPFORWARD")){
            clickItems = new String[] { mContext.getString(R.string.msg_item_delete) };
        }
        // A null result here makes showLongClickDailog return without showing anything.
        return clickItems;
    }
    
    
    /**
     * The bean is cast unchecked, so it must be an AbstractMsgHis, and position is not used by the
     * listener. The message and callback are captured when the listener is attached, while msgType
     * is read from the field at press time.
     */
    protected void initLongClick(final Context context, final RecyclerView.ViewHolder viewHolder,View contentView, final int position, final IWPTBean bean,final IMsgTypeCallBack msgTypeCallBack)
    {
        final AbstractMsgHis msgChatBean = (AbstractMsgHis)bean;
        contentView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View arg0)
            {
                showLongClickDailog(context, viewHolder, msgType, msgChatBean,msgTypeCallBack);
                // Returning true marks the long press as consumed, so the view does not also
                // handle it as an ordinary click.
                return true;
            }
        });
    }
    
    /**
     * 显示长按菜单
     *
     * @param con
     * @param viewHolder
     * @param type
     * @param msgBean
     *            消息主体
     */
    protected void showLongClickDailog(Context con, RecyclerView.ViewHolder viewHolder, String type, AbstractMsgHis msgBean,IMsgTypeCallBack callBack)
    {
        // The menu is rebuilt on every press, so the ten-minute withdrawal window is judged at the
        // moment of the press, not when the row was bound.
        final String[] str = getClickMenu(type,msgBean);
        // When no items apply, nothing is shown at all rather than an empty dialog.
        if(str==null || str.length==0)
        {
            return;
        }
        final Context mcontext = con;
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        // The title is set to an empty string.
        builder.setTitle("");
        // These final copies let the anonymous item listener use the values after this method has
        // returned.
        final String l_type = type;
        final AbstractMsgHis l_msgBean = msgBean;
        final RecyclerView.ViewHolder l_holder = viewHolder;
        final IMsgTypeCallBack l_callBack  = callBack;
        //菜单项数组
        builder.setItems(str, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int pos)
            {
                // The label text, not its index, is handed on, so handlers identify the action by
                // comparing text; if two action strings resolved to the same text, the first
                // matching branch would win.
                ChatMsgLongClickManager.this.onClick(mcontext,l_type, l_holder, str[pos], l_msgBean,l_callBack);
            }
        });
        AlertDialog dialog = builder.create();
        // Back press and touches outside close the dialog without calling onClick.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * item 长按菜单按下监听
     *
     * @param con
     *            上下文
     * @param type
     *            消息类型
     * @param viewHolder
     *            viewHolder
     * @param str
     *            菜单
     * @param msgChatBean
     *            消息
     */
    public  void onClick(Context con, String type, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        // Type names mirror getClickMenu and are matched ignoring case; a type with no branch here
        // does nothing when an item is picked.
        if (type.equalsIgnoreCase("TEXT"))
        {
            onTextLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
            
        } else if (type.equalsIgnoreCase("LOCATION"))
        {
            // Each branch forwards the same arguments unchanged, so a subclass can override one
            // per-type handler without touching this dispatch.
            onLoctionLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("IMAGE"))
        {
            onImageLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("CARD"))
        {
            onCardLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("VOICE"))
        {
            onVoiceLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("SMS"))
        {
            onSmsLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("DEFAULT"))
        {
            onDefaultLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("WEB"))
        {
            onWebLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        }else if (type.equalsIgnoreCase("FILE"))
        {
            onFileLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        }else if (type.equalsIgnoreCase("SINGLEWEB"))
        {
            onSingleWebLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("VIDEO"))
        {
            onVideoLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("SERVFORWARD"))
        {
            onServForwardLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } else if (type.equalsIgnoreCase("APPFORWARD"))
        {
            onAppForwardLongClickLisetener(con, viewHolder, str, msgChatBean,callBack);
        } 
    }
    
    /**
     * Each handler compares the chosen label with con's string resources in if-else order; the
     * first matching branch runs and an unmatched label is ignored.
     */
    protected void onTextLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_copy)))
        {
            // Copies the text shown in the row's text_chat_item_content view, not a field of the
            // message, so the row layout must contain that view as a TextView.
            CommUtil.copy(mContext, ((TextView) (viewHolder.itemView.findViewById(R.id.text_chat_item_content))).getText().toString());
            // Copy and toast use the mContext stored by init, not the con argument.
            Toast.makeText(mContext, mContext.getString(R.string.msg_copy_finish), Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                // Withdrawal is only requested from the callback here; this class changes no
                // message state itself.
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if(callBack!=null)
            {
                // The null check is on the callBack argument, while showDeleteDialog receives the
                // msgTypeCallBack field set by init, and showDeleteDialog returns early if that
                // field is null.
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if (callBack != null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }else if(str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_collect)))
        {
            // Collect and discuss call callBack without a null check, so callBack must be non-null
            // when these labels are chosen.
            callBack.onCollectClickListener(msgChatBean);
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_discuss)))
        {
            callBack.onTopicClickListener(msgChatBean);
        }
        
    }
    
    protected void onLoctionLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        // Location messages have no copy; this handler covers withdrawal, delete and forward.
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if(callBack!=null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if(callBack!=null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
           if(callBack!=null)
           {
               callBack.onForwardMsgClickListener(msgChatBean);
           }
        }
    }
    
    /**
     * Image actions, including save, are all passed to the callback rather than done here.
     */
    protected void onImageLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if (callBack != null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if(callBack!=null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_chat_img_save)))
        {
            if(callBack!=null)
            {
                callBack.onSaveImageClickListener(msgChatBean);
            }
        }else if(str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_collect)))
        {
            callBack.onCollectClickListener(msgChatBean);
        }
    }
    
    /**
     * Card handler: withdrawal, delete and forward, each skipped when callBack is null.
     */
    protected void onCardLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if (callBack != null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if (callBack != null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }
    }
    
  

    
    /**
     * Voice handler: withdrawal, delete and forward go to the callback, and voice-to-text opens
     * recognition in place.
     */
    protected void onVoiceLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if(callBack!=null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if(callBack!=null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if (callBack != null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }else if(str.equals(mContext.getString(R.string.voice_to_text)))
        {
            showVoice2TextDialog((Activity) mContext, msgChatBean);
        }
    }

    /**
     * Shows a cancelable spinner dialog, starts recognition on msgBean and dismisses the spinner
     * when the recognizer reports onFinish; only onFinish is listened for here.
     */
    protected void showVoice2TextDialog(Activity activity,AbstractMsgHis msgBean)
    {
        final Dialog dlgLoadingMask = new Dialog(activity);
        dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The spinner content comes from the dialog_progress_wheel layout, inflated with no
        // parent.
        View maskView = View.inflate(activity, R.layout.dialog_progress_wheel, null);
        dlgLoadingMask.setContentView(maskView);
        dlgLoadingMask.setCancelable(true);
        dlgLoadingMask.show();
        VoiceRegnizeUtils recognize = new VoiceRegnizeUtils(activity, new VoiceRegnizeUtils.IRecognizeListener()
        {
            @Override
            public void onFinish()
            {
                dlgLoadingMask.dismiss();
            }
        });
        // Recognition starts after the spinner is shown, so onFinish, even if it fires at once,
        // dismisses a dialog that is already on screen.
        recognize.reginze(msgBean);
    }
    
    /**
     * SMS handler: matches copy, withdrawal, delete and forward labels in that order.
     */
    protected void onSmsLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_copy)))
        {
            // Same copy path as for text, so the row needs a TextView with id
            // text_chat_item_content.
            CommUtil.copy(mContext, ((TextView) (viewHolder.itemView.findViewById(R.id.text_chat_item_content))).getText().toString());
            Toast.makeText(mContext, mContext.getString(R.string.msg_copy_finish), Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if(callBack!=null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if(callBack!=null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if(callBack!=null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }
    }
    
    /**
     * DEFAULT handler: copy reads the row's text view; withdrawal and delete go through the
     * callback.
     */
    protected void onDefaultLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_copy)))
        {
            CommUtil.copy(mContext, ((TextView) (viewHolder.itemView.findViewById(R.id.text_chat_item_content))).getText().toString());
            Toast.makeText(mContext, mContext.getString(R.string.msg_copy_finish), Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if(callBack!=null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }
    }
    
    /**
     * WEB handler: withdrawal and delete only.
     */
    protected void onWebLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if (callBack != null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }
    }
    
    /**
     * SINGLEWEB handler: identical checks to the WEB handler.
     */
    protected void onSingleWebLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if (callBack != null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }
    }
    
    /**
     * File handler: withdrawal, delete and forward, each skipped when callBack is null.
     */
    protected void onFileLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if (callBack != null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if(callBack!=null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }
    }
    
    /**
     * Video handler: the same three actions as the file handler.
     */
    protected void onVideoLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_longclick_withdrawal)))
        {
            if (callBack != null)
            {
                callBack.onRevokeMessageClickListener(msgChatBean);
            }
        } else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if (callBack != null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }else if (str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_forwardmsg)))
        {
            if(callBack!=null)
            {
                callBack.onForwardMsgClickListener(msgChatBean);
            }
        }
    }
    
    protected void onServForwardLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
       // Only delete is handled for service-forwarded messages, matching their one-item menu.
       if(str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
       {
           if(callBack!=null)
           {
               showDeleteDialog(con,msgChatBean,msgTypeCallBack);
           }
       }
    }
    
    protected void onAppForwardLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String str, AbstractMsgHis msgChatBean,IMsgTypeCallBack callBack)
    {
        // App-forwarded messages likewise handle only delete.
        if(str.equalsIgnoreCase(con.getResources().getString(R.string.msg_item_delete)))
        {
            if(callBack!=null)
            {
                showDeleteDialog(con,msgChatBean,msgTypeCallBack);
            }
        }
    }
    
    /**
     * Shows a two-button confirmation in which only the left, confirm button deletes; returns
     * without a dialog when any argument is null.
     */
    protected void showDeleteDialog(Context con,AbstractMsgHis msgBean,final IMsgTypeCallBack callBack)
    {
        if(con==null || msgBean==null||callBack == null)
        {
            return;
        }
        // A final copy so the confirm listener can use the message after this method returns.
        final AbstractMsgHis finalMsgBean = msgBean;
        // Title and body come from the dialog_title and dialog_chat_item_delete strings of the
        // given context.
        final PublicDialog dialog  = new PublicDialog(con,con.getString(R.string.dialog_title),con.getString(R.string.dialog_chat_item_delete));
        dialog.setLeftButton(con.getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(callBack!=null)
                {
                    // Deletion itself is left to the callback; this class touches no message
                    // storage.
                    callBack.onDeleteMsgHis(finalMsgBean);
                }
            }
        });
        dialog.setRightButton(con.getString(R.string.dialog_cancel));
        // The cancel button's listener does nothing of its own.
        dialog.setRightButtonClick(new PublicDialog.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
             // 取消，不做处理
            }
        });
        // The dialog is built fully before it is shown, so both buttons are in place when it
        // appears.
        dialog.showDialog();
    }
}
