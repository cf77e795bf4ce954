/*
 * Holds one task as read from its JSON: its type and target, the URIs, browser and app store used
 * to open it, the text and icon it shows, and its ordered branches. Every field except the branch
 * list is a plain string or a flag. Only target_feature and the branch list have setters, so
 * callers can change just those two after the task is read.
 */
package app.task;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What a task is about: its type (app, web, read, shop, share, follow), its target, the ways to
 * open it, and its branches.
 */
public class TaskContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tasktype;
    private String target_id;
    private String target_pkgname;
    private String target_feature;
    private String uri;
    private String webUrl;
    private String browser;
    private String appstore;
    private String appstoreName;
    private String appstore_uri;
    private String icon;
    private String title;
    private String sdesc;
    private boolean runByWebView;
    /**
     * Gson fills this field from the JSON key "branches", not from the field's own name. If that
     * key is absent, the list stays null rather than empty.
     */
    @SerializedName("branches")
    private List<TaskBranch> taskBranchBeans;

    public String getTasktype() {
        return tasktype;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getTarget_pkgname() {
        return target_pkgname;
    }

    public String getTarget_feature() {
        return target_feature;
    }

    public void setTarget_feature(String target_feature) {
        this.target_feature = target_feature;
    }

    public String getUri() {
        return uri;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getBrowser() {
        return browser;
    }

    public String getAppstore() {
        return appstore;
    }

    public String getAppstoreName() {
        return appstoreName;
    }

    public String getAppstore_uri() {
        return appstore_uri;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSdesc() {
        return sdesc;
    }

    public boolean isRunByWebView() {
        return runByWebView;
    }

    public List<TaskBranch> getTaskBranchBeans() {
        return taskBranchBeans;
    }

    public void setTaskBranchBeans(List<TaskBranch> taskBranchBeans) {
        // Replaces the whole list; no entries are merged with the old ones.
        this.taskBranchBeans = taskBranchBeans;
    }
}
