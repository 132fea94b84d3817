/*
 * Wraps one named private SharedPreferences file with string reads, batched edits and commit.
 * putString and remove stage changes on a lazily created Editor and write nothing until commit is
 * called. commit also stamps the key "t" with the current time unless timestamps are disabled,
 * which is why callers cannot write or remove "t" directly.
 */
package com.ads.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences 相关设置
 */
public class PrefsStore {
    public String name = "";
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor = null;
    public Context context = null;
    public boolean timestampDisabled = false;
    /**
     * 构造函数
     *
     * @param context            上下文
     * @param reserved           字符串
     * @param name               名称
     * @param reservedFlag       布尔
     * @param timestampDisabled1 布尔
     */
    public PrefsStore(final Context context, String reserved, String name, final boolean reservedFlag,
                      final boolean timestampDisabled1) {
        this.timestampDisabled = timestampDisabled1;
        this.name = name;
        this.context = context;
        if (this.context != null) {
            // With a null context prefs stays null and every read returns "".
            this.prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取缓存字符串
     *
     * @param key 标识
     * @return 缓存值
     */
    public String getString(final String key) {
        // Missing keys and stored empty strings both come back as "", so callers cannot tell them
        // apart.
        String ret = "";
        if (this.prefs != null) {
            ret = this.prefs.getString(key, "");
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
        }
        ret = "";
        return ret;
    }

    /**
     * 添加字符串
     *
     * @param key   标识
     * @param value 值
     */
    public void putString(final String key, final String value) {
        if (!TextUtils.isEmpty(key) && !key.equals("t")) {
            this.ensureEditor();
            if (this.editor != null) {
                this.editor.putString(key, value);
            }
        }
    }

    /**
     * 更新同步缓存
     *
     * @return boolean
     */
    public boolean commit() {
        boolean r = true;
        long now = System.currentTimeMillis();
        if (this.editor != null) {
            // The timestamp joins the same batch, so a commit before any put or remove, when no
            // editor exists yet, writes nothing.
            if (!this.timestampDisabled && this.prefs != null) {
                this.editor.putLong("t", now);
            }
            // The editor is kept after commit, so later puts reuse it; with no editor the result
            // is true.
            r = this.editor.commit();
        }
        if (this.prefs != null && this.context != null) {
            this.prefs = this.context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
        }
        return r;
    }


    /**
     * Creates the editor at most once, and only when prefs exists.
     */
    public final void ensureEditor() {
        if (this.editor == null && this.prefs != null) {
            this.editor = this.prefs.edit();
        }
    }

    /**
     * 移除对应key的缓存
     *
     * @param key 标识
     */
    public void remove(final String key) {
        if (!TextUtils.isEmpty(key) && !key.equals("t")) {
            this.ensureEditor();
            if (this.editor != null) {
                this.editor.remove(key);
            }
        }
    }

}
