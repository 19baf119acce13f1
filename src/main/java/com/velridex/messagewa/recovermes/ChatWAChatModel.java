package com.velridex.messagewa.recovermes;

/**
 * One text of the chat screen and its date-time.
 */
public class ChatWAChatModel {
    private String txtmsg, dtTm;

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
}
