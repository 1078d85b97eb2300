/*
 * Holds a style's URL, selling text, sale price as text, and tag flag.
 */
package com.ixmenex.k2korea.webservice.model;

public class Info_Url {
    public String DS_URL;
    public String DS_SELLING;
    public String DS_STYLE;
    public String UN_SALE;
    public int UN_TAG; //0:미등록, 1:등록
}
