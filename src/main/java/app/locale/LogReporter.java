/*
 * Collects diagnostic files from a connected device and mails them. downloadLogs first asks the
 * device settings for a file list. On success it downloads five fixed files from the device's SD
 * path over HTTP into a local Report folder, then tells the listener. sendEmail later attaches
 * whichever local copies are non-empty through a FileProvider. It opens a mail app with a subject
 * that carries the app, firmware and OS versions and the device model, and it picks recipients by
 * the language code passed in.
 */
package app.locale;

import app.calverel.HttpRequester;
import app.device.FileBatchDownloader;
import app.log.AppLogger;
import app.settings2.DeviceSettings;
import app.settings2.WifiConnector;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorrabex.lamborghinieye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogReporter {
    /**
     * Each path format takes one base through %1$s. The base is the device URL when downloading
     * and the local basePath when attaching, so sendEmail looks for files with the same names
     * under basePath.
     */
    private static String reportPathFormat = "%1$s/Report.txt";
    private static String setupPathFormat = "%1$s/setup.cfg";
    private static String systemInfo1PathFormat = "%1$s/system_info1.txt";
    private static String systemInfo2PathFormat = "%1$s/system_info2.txt";
    private static String routerInfoPathFormat = "%1$s/RouterInfo.dat";
    private Context context;
    private LogListener listener;
    /**
     * Raw list of the five remote URLs built by the most recent download request.
     */
    private List files;
    private String basePath;
    private DeviceSettings settings;
    /**
     * Recipient arrays are chosen in sendEmail by language code, and any code without its own
     * array gets defaultRecipients.
     */
    private static final String[] defaultRecipients = new String[]{"tester@mail.example"};
    private static final String[] koRecipients = new String[]{"contact@dealer-kr.example", "support@vendor.example"};
    private static final String[] jaRecipients = new String[]{"support@vendor.example"};
    private static final String[] sgRecipients = new String[]{"care@distributor-sg.example"};
    private static final String[] gbRecipients = new String[]{"support@vendor.example"};
    private static final String[] ruRecipients = new String[]{"contact@distributor-ru.example"};

    private String subject;
    private String body;

    public LogReporter(Context context, DeviceSettings settings, LogListener listener) {
        this.context = context;
        this.listener = listener;
        this.settings = settings;
        // Folder in app-private storage that downloads are given as their target and that
        // sendEmail reads attachments from.
        this.basePath = context.getFilesDir().getPath() + "/Report";
        // The subject is built once here. A firmware version reported by settings after
        // construction only appears once a new instance is made.
        this.subject = formatSubject(this.context.getString(R.string.report_subject) + " App %1$s, FW %2$s, AOS %3$s, %4$s");
        this.body = this.context.getString(R.string.report_body);
    }

    private String formatSubject(String format) {
        String fwVersion = settings.getUTRVersion();
        // A missing firmware version is shown as "0.00". A null app version from getAppVersion is
        // rendered by String.format as the text "null".
        if(TextUtils.isEmpty(fwVersion)) fwVersion = "0.00";
        return String.format(format, getAppVersion(), fwVersion, Build.VERSION.RELEASE, Build.MODEL);
    }

    private String getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, null is returned and appears in the subject as
            // "null".
            return null;
        }
    }

    public void downloadLogs() {
        AppLogger.debug("start download logs");
        // The body of the file-list response is not read. A successful query only gates the
        // downloads that follow, and an error goes straight to the listener's onFailure.
        settings.queryFileList(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(String s) {
                FileBatchDownloader downloader = new FileBatchDownloader(basePath);
                files = new ArrayList<>();
                String url = "http://" + WifiConnector.getInstance(context).getDefaultIp() + "/sd";
                files.add(String.format(reportPathFormat, url));
                files.add(String.format(setupPathFormat, url));
                files.add(String.format(systemInfo1PathFormat, url));
                files.add(String.format(systemInfo2PathFormat, url));
                files.add(String.format(routerInfoPathFormat, url));
                // onSuccess is sent when the batch reports completion, and the list passed to
                // onComplete is not inspected.
                downloader.start(files, new FileBatchDownloader.BatchCallback() {
                    @Override
                    public void onComplete(List files) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        AppLogger.debug("download completed");
                    }
                });

            }

            @Override
            public void onError(String s) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    public void sendEmail(String language) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        AppLogger.debug("file PAth : " + basePath);
        // The authority must match a FileProvider declared for this package, and each file must
        // lie in one of its configured paths; otherwise getUriForFile throws.
        String packageCode = context.getApplicationContext().getPackageName() + ".fileprovider";
        AppLogger.debug("packageCode : " + packageCode);
        ArrayList<Uri> uris = new ArrayList<>();
        File report = new File(String.format(reportPathFormat, basePath));
        // File.length returns 0 for a missing file, so a file that was never downloaded or is
        // empty is skipped without an error.
        if(report.length() > 0)
            uris.add(FileProvider.getUriForFile(context,
                    packageCode,
                    report));
        File setup = new File(String.format(setupPathFormat, basePath));
        if(setup.length() > 0)
            uris.add(FileProvider.getUriForFile(context,
                    packageCode,
                    setup));
        File sysInfo1 = new File(String.format(systemInfo1PathFormat, basePath));
        if(sysInfo1.length() > 0)
            uris.add(FileProvider.getUriForFile(context,
                    packageCode,
                    sysInfo1));
        File sysInfo2 = new File(String.format(systemInfo2PathFormat, basePath));
        if(sysInfo2.length() > 0)
            uris.add(FileProvider.getUriForFile(context,
                    packageCode,
                    sysInfo2));
        File routerINfo = new File(String.format(routerInfoPathFormat, basePath));
        if(routerINfo.length() > 0)
            uris.add(FileProvider.getUriForFile(context,
                    packageCode,
                    routerINfo));

        Intent emailActivity;
        // With attachments, the intent uses SEND_MULTIPLE with the URI list. With none, it is a
        // plain SEND carrying only recipients, subject and body.
        if (uris.size() > 0) {
            emailActivity = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailActivity.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            emailActivity = new Intent(Intent.ACTION_SEND);
        }

        // The language is compared with equals on constant strings, so null or any unlisted code
        // falls through to defaultRecipients.
        if("ko".equals(language)) {
            emailActivity.putExtra(Intent.EXTRA_EMAIL, koRecipients);
        }else if("en_SG".equals(language)) {
            emailActivity.putExtra(Intent.EXTRA_EMAIL, sgRecipients);
        } else if("ja".equals(language)) {
            emailActivity.putExtra(Intent.EXTRA_EMAIL, jaRecipients);
        } else if("en_GB".equals(language)) {
            emailActivity.putExtra(Intent.EXTRA_EMAIL, gbRecipients);
        } else if("ru".equals(language)) {
            emailActivity.putExtra(Intent.EXTRA_EMAIL, ruRecipients);
        }else {
            emailActivity.putExtra(Intent.EXTRA_EMAIL, defaultRecipients);
        }
        emailActivity.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailActivity.putExtra(Intent.EXTRA_TEXT, body);
        // These grants let the receiving mail app open the content URIs of the attachments.
        emailActivity.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailActivity.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The mailto selector limits the matching apps to those that handle mailto, while the
        // outer intent still carries the attachments and extras.
        emailActivity.setSelector(emailIntent);
        try {
            context.startActivity(emailActivity);
        } catch (ActivityNotFoundException e) {
            // If no activity matches directly, a chooser is tried next. If that also fails, a
            // short toast with a platform string is the only feedback.
            Intent ch = Intent.createChooser(emailActivity, "email:");
            try {
                context.startActivity(ch);
            } catch (Exception e1) {
                Toast.makeText(context,
                        context.getString(android.R.string.httpErrorUnsupportedScheme),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports the outcome of downloadLogs: onSuccess after the batch completes, onFailure when the
     * file-list query errors.
     */
    public interface LogListener {
        void onSuccess();

        void onFailure();
    }
}
