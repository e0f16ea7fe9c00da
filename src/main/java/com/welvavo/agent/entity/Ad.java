/*
 * Plain bean of six fields with matching getters and setters and no logic. is_within_module is the
 * only int; the other five are Strings.
 */
package com.welvavo.agent.entity;

public class Ad {

    /**
     * Primitive, so it reads 0 until set and an unset value cannot be told apart from a real 0.
     */
    private int is_within_module;

    private String within_module_id;

    public int getIs_within_module() {
        return is_within_module;
    }

    public void setIs_within_module(int is_within_module) {
        this.is_within_module = is_within_module;
    }

    public String getWithin_module_id() {
        return within_module_id;
    }

    public void setWithin_module_id(String within_module_id) {
        this.within_module_id = within_module_id;
    }

    /**
     * Declared after the first accessors; field order has no effect on behaviour.
     */
    private String icon;
    private String article_id;
    private String title;
    private String outlink;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }
}
