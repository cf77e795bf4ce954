/*
 * Manages the HTML page templates that task branches display, kept as files under
 * AppConfig.templateDir. Each branch names its template by the zip file in detail_templet.
 * downloadBranchTemplates and downloadBranchTemplate check whether the template exists, hand
 * missing ones to TaskDownManager, and otherwise mark the branch downloaded in the task pool,
 * while saveZipTemplate, unZipTemplate and deleteZipTemplate handle the fetched archive. A
 * separate default template is driven by the server config: updateTemplateFromConfig compares the
 * configured version with the cached one, records the pending name and version and starts the
 * download, and rotateTemplateInfo promotes the pending values to the current ones. Writes to disk
 * are confined to the template directory by canonical-path checks.
 */
package app.task;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 任务描述页模板
 */
public class TaskTemplateManager {
    private static TaskTemplateManager instance = new TaskTemplateManager();
    private String tag = "TaskTemplateManager";

    public static TaskTemplateManager getInstance() {
        return instance;
    }


    /**
     * 判断模板是否存在
     */
    public boolean isTemplateExist(String templateName) {
        // The name is resolved directly under the template directory with no suffix added, so with
        // the stripped name from getTemplateName (e.g. "tpl" for "tpl.zip") this checks for an
        // entry named without ".zip" rather than for the archive itself.
        boolean templateExist = false;
        try {
            String fileName = AppConfig.templateDir + File.separator + templateName;
            File file = new File(fileName);
            templateExist = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag + " existTemplate is error:" + e.getMessage());
        }
        return templateExist;
    }

    /**
     * 获取模板名
     */
    public String getTemplateName(TaskBranch taskBranch) {
        String templateName = "";
        try {
            String detail_templet = taskBranch.getDetail_templet();
            if (!TextUtils.isEmpty(detail_templet)) {
                // Example: "tpl_a.zip" splits into ["tpl_a"], giving "tpl_a". A value of just
                // ".zip" splits into an empty array because trailing empty strings are dropped, so
                // the length check leaves "". Values without ".zip" also give "", which callers
                // treat as a branch with no template.
                if (detail_templet.contains(".zip")) {
                    String[] array = detail_templet.split("\\.zip");
                    if (array != null && array.length > 0) {
                        templateName = array[0];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateName;
    }

    /**
     * 获取模板名
     */
    public String getTemplateNameFromPath(String path) {
        String templateName = "";
        try {
            if (!TextUtils.isEmpty(path)) {
                String name = path.substring(path.lastIndexOf("/"));
                templateName = name.substring(1, name.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateName;
    }


    /**
     * 下载任务分支模板
     */
    public List<TaskBean> downloadBranchTemplates(List<TaskBean> tasks) {
        try {
            if (tasks != null && tasks.size() > 0) {
                Logger.log(tag + " downBranchTemplate");
                for (TaskBean entity : tasks) {
                    // Set when at least one branch of this task still lacks its template; such a
                    // task keeps its current state on this pass.
                    boolean hasMissingTemplate = false;
                    TaskContent taskContentBean = entity.getTaskContentBean();
                    // One try wraps the whole loop, so an exception from any task, such as null
                    // content here, ends the pass for the tasks after it; the list is returned
                    // either way.
                    List<TaskBranch> taskBranchBeans = taskContentBean.getTaskBranchBeans();
                    if (taskBranchBeans != null && taskBranchBeans.size() > 0) {
                        for (TaskBranch taskBranchBean : taskBranchBeans) {
                            String templateName = getTemplateName(taskBranchBean);
                            if (!TextUtils.isEmpty(templateName) && !isTemplateExist(templateName)) {
                                hasMissingTemplate = true;
                                downloadBranchTemplate(entity, taskBranchBean);
                            }
                        }
                    }
                    // Only an INACTIVITY task is promoted, and only when none of its branches had
                    // a missing template; a task with no branches counts as having none missing.
                    if (!hasMissingTemplate && TaskBean.TaskState.INACTIVITY.equals(entity.getTaskState())) {
                        entity.setTaskState(TaskBean.TaskState.ACTIVITY);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * 下载任务
     */
    public void downloadBranchTemplate(TaskBean entity, TaskBranch taskBranchBean) {
        try {
            boolean isDownTemplate = taskBranchBean.isDownTemplate();
            String templateName = getTemplateName(taskBranchBean);
            // Three outcomes: no template name means nothing to fetch, so the branch is only
            // marked downloaded; a name with no file starts a download; an existing file marks the
            // branch downloaded. The isDownTemplate check skips the pool update when the flag is
            // already set.
            if (TextUtils.isEmpty(templateName)) {
                if (!isDownTemplate) {
                    Logger.log(tag + " template is null,update task branch template state is true, taskId:" + entity.getId());
                    markBranchTemplateDownloaded(entity, taskBranchBean);
                }
            } else {
                boolean exist = isTemplateExist(templateName);
                if (!exist) {
                    Logger.log(tag + " start to down task branch template:" + templateName + ", taskId:" + entity.getId());
                    TaskDownManager.getInstance().downloadTemplate(entity, taskBranchBean);
                } else {
                    if (!isDownTemplate) {
                        Logger.log(tag + " " + templateName + " is exist,update task branch template download state is true, taskId:" + entity.getId());
                        markBranchTemplateDownloaded(entity, taskBranchBean);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取下载模板的url
     */
    public String getTemplateUrl(TaskBranch branch) {
        String url = "";
        try {
            url = "http://" + AppConfig.host + "/res" + File.separator +
                    "task" + File.separator + branch.getDetail_templet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(tag + " template url:" + url);
        return url;
    }

    /**
     * 分支模版已下载
     */
    public void markBranchTemplateDownloaded(TaskBean entity, TaskBranch branchBean) {
        try {
            TaskContent taskContentBean = entity.getTaskContentBean();
            // Branches are matched by index, not by object identity, so a branch object from
            // another copy of the task still updates the one held by entity. The pool is written
            // once, on the first match; with no match nothing is written.
            TaskBranch.BranchIndex index = branchBean.getIndex();
            for (TaskBranch branch : taskContentBean.getTaskBranchBeans()) {
                if (index.equals(branch.getIndex())) {
                    branch.setDownTemplate(true);
                    TaskPool.updateTaskPool(Collections.singletonList(entity));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据配置文件来判断是否更新默认模板
     *
     * @param config
     */
    public boolean updateTemplateFromConfig(JSONObject config) {
        boolean result = false;
        try {
            // optJSONObject returns null when a key is missing, and the next call then throws; the
            // catch turns that into a false result before any cache value is changed.
            JSONObject cfg = config.optJSONObject("cfg");
            JSONObject adType = cfg.optJSONObject("adtype_ctrl");
            String newTemplate = adType.optString("task_page_template_url");
            String newTemplateName = getTemplateNameFromPath(newTemplate);
            String newTemplateVersion = adType.optString("task_page_template_version");
            String oldTemplateName = CacheStore.instance.getString("oldTemplateName");
            String oldTemplateVersion = CacheStore.instance.getString("oldTemplateVersion");
            Logger.log(tag + " newTemplateVersion:" + newTemplateVersion + "  oldTemplateVersion:" + oldTemplateVersion
                    + "  newTemplateName:" + newTemplateName + "  oldTemplateTName:" + oldTemplateName);
            boolean newTemplateExist = isTemplateExist(newTemplateName);
            // optString yields "" for a missing key, so the version is never null here; trimming
            // makes " 4 " compare equal to a cached "4".
            newTemplateVersion = TextUtils.isEmpty(newTemplateVersion) ? newTemplateVersion : newTemplateVersion.trim();
            // 通过版本是否变化判断更新默认模板
            if (newTemplateExist && !newTemplateVersion.equals(oldTemplateVersion)) {
                Logger.log(tag + " update template by version is difference");
                saveNewTemplateInfo(newTemplateVersion, newTemplateName);
                // 下载新的模板
                downloadDefaultTemplate(newTemplateName);
                result = true;
            } else if (!newTemplateVersion.equals(oldTemplateVersion)) {
                Logger.log(tag + " " + newTemplateName + " is not exist, and template version is difference, start to down");
                saveNewTemplateInfo(newTemplateVersion, newTemplateName);
                // 下载新的模板
                downloadDefaultTemplate(newTemplateName);
                result = true;
            } else if (newTemplateVersion.equals(oldTemplateVersion) && !isTemplateExist(oldTemplateName)) {
                Logger.log(tag + " " + oldTemplateName + " is not exist, and template version is same, start to down old template");
                // 下载历史版本的默认模板
                saveNewTemplateInfo(oldTemplateVersion, oldTemplateName);
                downloadDefaultTemplate(oldTemplateName);
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getTemplateDir() {
        return AppConfig.templateDir;
    }

    /**
     * 保存下载的数据
     */
    public File saveZipTemplate(HttpResponse response, TaskBranch taskBranch) {
        File file = null;
        FileOutputStream output = null;
        try {
            String dir = getTemplateDir();
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file is named by the full detail_templet, e.g. "tpl_a.zip", so a name such as
            // "../x.zip" resolves outside the folder and is rejected before anything is written.
            String templateName = taskBranch.getDetail_templet();
            file = new File(folder, templateName);
            if (!isInsideDir(folder, file)) {
                throw new IOException("template outside template dir:" + templateName);
            }
            output = new FileOutputStream(file);
            output.write(response.data);
            output.flush();
            Logger.log(tag + " save template success");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag + " saveZipTemplate is error:" + e.getMessage());
            // Any failure, including the directory check, returns null, which unZipTemplate treats
            // as nothing to unpack and answers with false.
            file = null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 保存新的默认模板
     */
    public void saveNewTemplateInfo(String newTemplateVersion, String newTemplateName) {
        try {
            // Only the pending keys are written; within this class the current keys that
            // updateTemplateFromConfig compares against change only through rotateTemplateInfo, so
            // until it runs every call with a changed version downloads again.
            CacheStore.instance.put("newTemplateName", newTemplateName);
            CacheStore.instance.put("newTemplateVersion", newTemplateVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将新模板信息保存为旧模板信息
     */
    public void rotateTemplateInfo() {
        // Copies the pending name and version over the current ones; if saveNewTemplateInfo has
        // not run, whatever the pending keys hold is copied.
        try {
            String newName = CacheStore.instance.getString("newTemplateName");
            String newVersion = CacheStore.instance.getString("newTemplateVersion");
            CacheStore.instance.put("oldTemplateName", newName);
            CacheStore.instance.put("oldTemplateVersion", newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除默认模板
     */
    public void deleteDefaultTemplate(String templateName) {
        try {
            if (!TextUtils.isEmpty(templateName)) {
                // Removes the same path that isTemplateExist checks for; the archive itself is
                // removed through deleteZipTemplate.
                String templatePath = getTemplateDir() + File.separator + templateName;
                AppUtils.deleteFile(templatePath);
                Logger.log(tag + " delete old default template success:" + templateName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除下载的压缩模板
     */
    public void deleteZipTemplate(TaskBranch taskBranch) {
        try {
            String templateName = taskBranch.getDetail_templet();
            String templatePath = getTemplateDir() + File.separator + templateName;
            File file = new File(templatePath);
            // The success message is logged whether or not a file existed or the delete succeeded.
            if (file.exists()) {
                file.delete();
            }
            Logger.log(tag + " delete zipTemplate success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压zip包模板
     *
     * @return true-解压成功 ,flase-解压失败
     */
    public boolean unZipTemplate(File zipFile) {
        boolean unZipResult = false;
        ZipInputStream zis = null;
        String parentDir = null;
        //如果不为空
        if (zipFile != null) {
            try {
                parentDir = getTemplateDir() + File.separator;
                File baseDir = new File(parentDir);
                zis = new ZipInputStream(new FileInputStream(zipFile));
                ZipEntry nextEntry;
                //遍历压缩包
                while ((nextEntry = zis.getNextEntry()) != null) {
                    File file;
                    String name = nextEntry.getName();
                    String fileSuffix = AppUtils.getFileSuffix(name);
                    // An entry whose suffix is "p" is written under its name without that suffix
                    // plus ".htm"; the rename happens before the directory check, so the checked
                    // path is the one actually written.
                    if ("p".equals(fileSuffix)) {
                        name = AppUtils.getFileNameWithoutSuffix(name);
                        file = new File(parentDir + name + ".htm");
                    } else {
                        file = new File(parentDir + name);
                    }
                    // An entry resolving outside the template directory, such as "../x", is
                    // skipped rather than fatal, and the rest of the archive is still unpacked.
                    if (!isInsideDir(baseDir, file)) {
                        Logger.error(tag + " skip zip entry outside template dir:" + nextEntry.getName());
                        continue;
                    }
                    File parentFile = file.getParentFile();
                    // Parent folders are created first because a zip may list a nested file
                    // before, or without, an entry for its folder.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    //解压文件
                    if (nextEntry.isDirectory()) {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 创建失败则跳过该条目
                                continue;
                            }
                        }
                        // Each entry is copied in 1 KB chunks until read reports the end of the
                        // current entry; finally closes the output even when a write fails,
                        // letting the exception reach the outer catch.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            int len;
                            byte[] buffer = new byte[1024];
                            while ((len = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }

                }
                zis.close();
                // Reaching this point means every entry was written or deliberately skipped, so
                // skipped entries do not make the result false; the repeated close in finally has
                // no further effect.
                unZipResult = true;
                Logger.log(tag + " unZip template success");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zis != null) {
                        zis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.log(tag + " unZip template success");
        }
        return unZipResult;
    }

    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Example: base "/t/tpl" and file "/t/tpl2/a": a plain prefix test would pass, but
        // comparing against "/t/tpl/" rejects it. Canonical paths resolve ".." and symbolic links
        // before the comparison.
        if (filePath.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * 下载默认模版
     */
    private void downloadDefaultTemplate(String newTemplateName) {
        try {
            // Builds a task marked as default, with a fixed id and a single INDEX1 branch whose
            // detail_templet is the name plus ".zip" (e.g. "tpl_b" becomes "tpl_b.zip"), so
            // TaskDownManager fetches the default template through the same path as branch
            // templates.
            TaskBean defaultTaskBean = new TaskBean();
            defaultTaskBean.setDefaultTask(true);
            defaultTaskBean.setId("1000000");
            TaskBranch taskBranchBean = new TaskBranch();
            taskBranchBean.setDetail_templet(newTemplateName + ".zip");
            taskBranchBean.setIndex(TaskBranch.BranchIndex.INDEX1);
            List<TaskBranch> taskBranchBeans = new ArrayList<>();
            taskBranchBeans.add(taskBranchBean);
            TaskContent taskContentBean = new TaskContent();
            taskContentBean.setTaskBranchBeans(taskBranchBeans);
            defaultTaskBean.setTaskContentBean(taskContentBean);
            TaskDownManager.getInstance().downloadTemplate(defaultTaskBean, taskBranchBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
