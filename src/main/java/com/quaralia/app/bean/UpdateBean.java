/*
 * Plain holder for an update's version, description, download URL and the isforce integer, which
 * defaults to 0.
 */
package com.quaralia.app.bean;

public class UpdateBean {
    public String version;
    public String updatedesc;
    public int isforce = 0;
    public String downloadurl;
}
