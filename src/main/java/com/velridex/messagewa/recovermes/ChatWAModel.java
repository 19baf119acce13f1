package com.velridex.messagewa.recovermes;

import android.graphics.Bitmap;

/**
 * One row of a tab: a contact's name, last text, its date-time and the contact's picture.
 */
public class ChatWAModel {
    private String name, txtmsg, dtTm;
    private Bitmap image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTxtmsg() {
        return txtmsg;
    }

    public void setTxtmsg(String txtmsg) {
        this.txtmsg = txtmsg;
    }

    public String getDtTm() {
        return dtTm;
    }

    public void setDtTm(String dtTm) {
        this.dtTm = dtTm;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
