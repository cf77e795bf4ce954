/*
 * Launches a share of a task's copy text and images, either by an explicit intent to a fixed
 * timeline-share component or through the system chooser, then watches whether the user actually
 * reached the target app. shareTask picks the route, and each route calls startShareCheck after
 * starting the activity. On newer API levels that completes the task at once; otherwise it starts
 * a ShareCheckTask thread. The static counter and thread reference are shared with that thread,
 * reset by completeShareTask, and stopShareCheck ends polling by pushing the counter past the
 * limit.
 */
package app.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torrario.sdk.task.service.TaskCheckService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareTaskHelper {
    String logTag = "TaskShare";

    //分享后是否真正跳转检测
    static int maxRetries = 12;
    public static int defaultRetries = 10;
    /**
     * Failed checks so far for the current share, written by the check thread and by
     * startShareCheck, completeShareTask and stopShareCheck; values above maxRetries act as a stop
     * signal.
     */
    static volatile int retryCount = 0;
    /**
     * The one check thread allowed to advance retryCount; ShareCheckTask compares itself with this
     * after each wait and quits when replaced.
     */
    static volatile Thread shareThread = null;

    /**
     * When the task's app is not installed, the share falls back to no target package. The chooser
     * route uses only the first image, while the timeline route attaches every image whose local
     * path is non-empty. Any exception, such as a missing branch or content, is logged and
     * swallowed.
     */
    public void shareTask(Activity context, TaskBean taskInfo) {
        try {
            TaskBranch taskBranch = taskInfo.getCurTaskBranch();
            TaskContent taskContent = taskInfo.getTaskContentBean();
            String shareText = taskBranch.getDetail_copy();
            String targetFeature = taskContent.getTarget_feature();
            String taskPkg = taskContent.getTarget_pkgname();//任务应用的包名
            boolean isInstalled = AppUtils.isPackageInstalled(context, taskPkg);
            //仅安装才分享
            if (!isInstalled) {
                taskPkg = null;
            }

            List<String> imgUrls = AppUtils.splitList(taskBranch.getDetail_describe_img());
            String imgUrl = imgUrls != null && imgUrls.size() > 0 ? imgUrls.get(0) : "";
            String localUrl = taskInfo.getShareImgUrl(imgUrl);
            Logger.info(logTag + " share imgPath:" + localUrl + " share target pkgName：" + taskPkg);
            // The timeline route needs the "wechat" feature and an installed package; every other
            // case goes through the chooser.
            if ("wechat".equals(targetFeature) && AppUtils.isPackageInstalled(context, taskPkg)) {
                List<File> files = null;
                // The file list stays null when there are no image URLs, and shareToWechat then
                // sends text only.
                if (imgUrls != null && imgUrls.size() > 0) {
                    files = new ArrayList<>();
                    for (String imgUrlFile : imgUrls) {
                        String localFilePath = taskInfo.getShareImgUrl(imgUrlFile);
                        if (!TextUtils.isEmpty(localFilePath)) {//分享的图片文件本地已存在
                            File file = new File(localFilePath);
                            files.add(file);
                        }
                    }
                }
                shareToWechat(context, taskInfo, taskPkg, shareText, files);
            } else {
                shareByChooser(context, taskInfo, shareText, taskPkg, localUrl);
            }
        } catch (Exception e) {
            Logger.info(logTag + " share err:" + e.getMessage());
            e.printStackTrace();
        }
    }


    private void shareByChooser(Activity context, TaskBean taskInfo, String text, String target, String imgPath) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(text)) {//进行文本的分享
            share_intent.setType("text/plain");//设置分享内容的类型
            share_intent.putExtra(Intent.EXTRA_TEXT, text);//添加分享内容
        }
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                File file = new File(imgPath);
                if (file.exists()) {//文件存在本地
                    String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imgPath, file.getName(), "");
                    share_intent.setType("image/*");
                    Uri uri = Uri.parse(url);
                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null or empty target leaves the chooser open to every app that handles the type.
            if (!TextUtils.isEmpty(target)) {
                share_intent.setPackage(target);
            }
            context.startActivity(Intent.createChooser(share_intent, "分享到"));
            startShareCheck(context, taskInfo, target);
        } catch (Exception e) {
            e.printStackTrace();
            shareByChooserFile(context, taskInfo, text, target, imgPath);
            Logger.info(logTag + " share task is error: " + e.getMessage());
        }
    }

    /**
     * 分享图片和文案到微信朋友圈
     */
    private void shareToWechat(Activity context, TaskBean taskInfo, String target, String text, List<File> imgFiles) {
        // The explicit component skips the chooser. With images, the action becomes SEND_MULTIPLE
        // with file URIs; with none, the intent has no action and carries only the description
        // extra. Failures are logged, with no fallback.
        try {

            Intent wechatIntent = new Intent();
    /*微信的包名*/
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            wechatIntent.setComponent(comp);
            wechatIntent.setPackage("com.tencent.mm");
    /*发送多张图片到朋友圈*/
            if (imgFiles != null && imgFiles.size() > 0) {
                wechatIntent.setAction(Intent.ACTION_SEND_MULTIPLE);//"android.intent.action.SEND_MULTIPLE"
                wechatIntent.setType("image/*");
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (File f : imgFiles) {
                    //将图片文件转化为uri
                    Uri uri = Uri.fromFile(f);
                    imageUris.add(uri);
                }
                wechatIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }
            if (!TextUtils.isEmpty(text)) {
                // The text goes under the custom Kdescription key rather than EXTRA_TEXT.
                wechatIntent.putExtra("Kdescription", text);
            }
            context.startActivity(wechatIntent);
            startShareCheck(context, taskInfo, target);
        } catch (Exception e) {
            Logger.info(logTag + " share task is error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the same intent as shareByChooser but attaches the image as a file URI without a
     * MediaStore insert; as the last fallback, its failures are only logged.
     */
    private void shareByChooserFile(Activity context, TaskBean taskInfo, String text, String target, String imgPath) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(text)) {//进行文本的分享
            share_intent.setType("text/plain");//设置分享内容的类型
            share_intent.putExtra(Intent.EXTRA_TEXT, text);//添加分享内容
        }
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                File file = new File(imgPath);
                if (file.exists()) {//文件存在本地
                    share_intent.setType("image/*");
                    Uri uri = Uri.fromFile(file);
                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(target)) {
                share_intent.setPackage(target);
            }
            context.startActivity(Intent.createChooser(share_intent, "分享到"));
            startShareCheck(context, taskInfo, target);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag + " share task is error: " + e.getMessage());
        }
    }

    /**
     * 开启线程检查是否真实跳转至目标页面，是则提交完成，否则以指定时间间隔进行重复检查
     */
    public void startShareCheck(final Activity context, final TaskBean taskInfo, final String targetPkg) {
        try {
            // Above API 23 the task completes at once without polling, and at 23 or lower it also
            // completes at once when the target is not installed. Polling runs only on API 23 or
            // lower with the target installed.
            if (Build.VERSION.SDK_INT > 23) {
                Logger.debug(logTag + " share version > 23");
                AppUtils.completeTask(taskInfo);
                return;
            }
            else if (Build.VERSION.SDK_INT >= 21 && !AppUtils.isPackageInstalled(context, targetPkg)) {
                Logger.debug(logTag + " share version >= 21");
                AppUtils.completeTask(taskInfo);
                return;
            } else if (!AppUtils.isPackageInstalled(context, targetPkg)) {//未安装目标应用
                Logger.debug(logTag + " share version < 21, not install target app");
                AppUtils.completeTask(taskInfo);
                return;
            }
            // A new share restarts the count at 0. The earlier thread is dropped from the field
            // and ends after its current wait, leaving the counter to the new one.
            if (shareThread != null) {//重置计数，开始分享检测
                shareThread = null;
                retryCount = 0;
            }
            // Assigned before start so the new thread finds itself as the current one when it
            // compares after its first wait.
            shareThread = new Thread(new ShareCheckTask(this, context, targetPkg, taskInfo));
            shareThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the check thread once the target is in front. It clears the branch's experience
     * time, restarts the task clock in epoch seconds, persists the state, hands the task to
     * TaskCheckService and records state 8. It then clears the polling state so a later share
     * starts from zero. An exception in an earlier step skips that reset.
     */
    public static void completeShareTask(Activity context, TaskBean taskInfo) {
        try {
            taskInfo.getCurTaskBranch().setExprienceTime(0);
            taskInfo.setTaskStartTime(System.currentTimeMillis() / 1000);
            TaskPool.saveTaskState(taskInfo);
            TaskCheckService.addCheckTask(context, taskInfo);
            //任务真正执行点击
            TaskStatistics.trackOpenTarget(taskInfo);
            shareThread = null;
            retryCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重试前延迟一定时间
    final void waitBeforeRetry() {
        try {
            // Blocks the check thread for 5 s; an interrupt only cuts the wait short and the pass
            // continues.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止分享检测
     */
    public static void stopShareCheck() {
        // Does not interrupt the thread. Setting the counter to maxRetries + 1 (13) makes the next
        // run() return at its entry check. A thread mid-wait still finishes that pass: the counter
        // goes to 14, which is not below 12, so the state is cleared.
        if (shareThread != null) {
            try {
                Logger.debug("task stop check share task thread");
                retryCount = maxRetries + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
