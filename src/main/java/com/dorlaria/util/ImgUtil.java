/*
 * Maps a file name, or a net-disk item's type, to the drawable id used as its icon. The first
 * method picks by the text after the last dot; the second looks only at the item's fType.
 */
package com.dorlaria.util;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.netdisc.R;

public class ImgUtil {

    public static int getFileType(String fileNAme, String str_url){
        /***
         * 这些都是各个应用的后缀名，有很多我没有写进去，可以自己进行添加
         **/
        int pic = R.drawable.netdic_word_bg;
        if (fileNAme != null && !fileNAme.equals("")) {
            if (fileNAme.contains(".")) {
                // The extension is everything after the last dot and is matched case-sensitively:
                // "plan.v2.docx" gives "docx" and the Word icon, "PLAN.DOCX" gives the unknown
                // icon, and "notes." gives "" and also the unknown icon.
                String type = fileNAme.substring(fileNAme.lastIndexOf(".") + 1);
                if (type.equals("doc") || type.equals("docx")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_word;
                } else if (type.equals("doc") || type.equals("docx")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_word;
                } else if (type.equals("xlsx") || type.equals("xls")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_excel;
                } else if (type.equals("ppt") || type.equals("pptx")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_ppt;
                } else if (type.equals("pdf")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_pdf;
                } else if (type.equals("rar") || type.equals("zip")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_rar;
                } else if (type.equals("txt")) {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_txt;
                } else if (type.equals("jpeg") || type.equals("png") || type.equals("png")
                        || type.equals("png") || type.equals("gif") || type.equals("tiff") || type
                        .equals("pcd") || type.equals("jpg")) {
                    // Image extensions return -1 instead of a drawable id, so callers must check
                    // for it before using the result as a resource.
                    pic = -1;
                } else {
                    pic = com.dorlaria.R.drawable.app_attach_file_icon_unkown;
                }
            }
        }
        return pic;
    }

    public static int getFileType(String fileNAme, String str_url, DocNetdicBean bean){
        // 文件夹与文件使用不同图标
        int pic = R.drawable.netdic_word_bg;
        // Only fType is read. A folder ("1") keeps the default icon; anything else gets the
        // unknown-file icon.
        if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
            return pic;
        }else {
            pic = com.dorlaria.R.drawable.app_attach_file_icon_unkown;
        }
        return pic;
    }

}
