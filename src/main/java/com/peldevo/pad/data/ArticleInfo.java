/*
 * Serializable bean holding one article's fields: title, author, URL, summary, source, a count, a
 * status and two long timestamps. It has no behaviour beyond plain getters and setters, and no
 * field is validated or defaulted, so a fresh instance has null strings and zero numbers.
 */
package com.peldevo.pad.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class's shape;
 * adding, removing or retyping fields changes it, and objects serialized with the old shape will
 * then fail to deserialize.
 */
public final class ArticleInfo implements Serializable {
    private long createdAt;
    private int count;
    private String author;
    private long updatedAt;
    private String url;
    private String title;
    private String summary;
    private int status;
    private String source;

    public ArticleInfo() {
    }


    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(String source) {
        this.source = source;
    }
}
