/*
 * Builds and sends e-mails of a role's weight records. The main path, sendEmail, fills an HTML
 * template read from assets through getHtml, which uses getContent to render the records as table
 * rows grouped by day. It writes the result to a file on external storage off the main thread,
 * then attaches it to an intent aimed at a mail app picked from those that accept HTML. sendEmail1
 * instead puts an asset template straight into an ACTION_SEND intent, and sendHtml passes given
 * HTML to MultiMailsender over SMTP on a background thread. Both intent paths address the mail to
 * the current account's own e-mail from DataEngine.
 */
package com.solbevio.code.business.javamail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;

import com.solbevio.btlib.util.ThreadUtil;
import com.solbevio.code.R;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.FileUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class EmalUtil {
    /**
     * Puts the template in both a rendered plain-text extra and a raw HTML extra, then starts
     * whatever activity handles ACTION_SEND; any failure, including no handling activity, is only
     * printed.
     */
    public static void sendEmail1(Activity context, String filePath) {
        try {
            String emailHtml = readHtmlFromAssets(context, filePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String Subject = "这是标题";
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{DataEngine.getInstance(context).getAccount().getEmail()}); // 接收人
            intent.putExtra(Intent.EXTRA_SUBJECT, Subject); // 主题
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailHtml)); // 正文
            intent.putExtra(Intent.EXTRA_HTML_TEXT, emailHtml); // HTML
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台发送html
     */
    public static void sendHtml(final String email, final String html) {
        // Android forbids network access on the main thread, so the SMTP send is handed to
        // ThreadUtil; the method is void, so the caller gets no result or error back.
        ThreadUtil.executeThread(new Runnable() {

            @Override
            public void run() {
                MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
                mailInfo.setMailServerHost("smtp.mail.example");
                mailInfo.setMailServerPort("25");
                mailInfo.setValidate(true);
                mailInfo.setUserName("sender@mail.example");
                mailInfo.setPassword("YOUR_SMTP_PASSWORD");// 您的邮箱密码
                mailInfo.setFromAddress("sender@mail.example");
                mailInfo.setToAddress(email);
                mailInfo.setSubject("设置邮箱标题");
                mailInfo.setContent(html);

                //多个接收人
                String[] receivers = new String[1];
                // The same address fills both the single to-address and the one-element receivers
                // array passed to sendMailtoMultiReceiver.
                receivers[0] = email;
                mailInfo.setReceivers(receivers);
                MultiMailsender.sendMailtoMultiReceiver(mailInfo);
            }
        });

    }


    /**
     * The template fill and file write run in doInBackground, and the intent work runs in
     * onPostExecute on the UI thread, so the activity is started only after the write call has
     * returned.
     */
    public static void sendEmail(final Activity context, final String filePath, final List<RoleDataInfo> dataInfos) {
        new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... params) {
                String html = getHtml(context, filePath, dataInfos);
                // Every call targets the same fixed file name under dalletec/download on external
                // storage.
                File file = new File(Environment.getExternalStorageDirectory(), "/dalletec/download/");
                File htmlFile = new File(file.getPath(), "weight_data.html");
                FileUtil.writeString(htmlFile.getAbsolutePath(), html, "utf-8");
                return htmlFile;
            }

            @Override
            protected void onPostExecute(File htmlFile) {
                super.onPostExecute(htmlFile);
                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    final PackageManager pm = context.getPackageManager();
                    // Only activities that accept an ACTION_SEND of type text/html are considered;
                    // if there are none, the method returns without starting anything.
                    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                    ResolveInfo best = null;
                    if (!matches.isEmpty()) {
                        for (final ResolveInfo info : matches) {
                            // Picks the first match whose package name contains "gm" or whose
                            // activity class name contains "mail", compared in lower case, so the
                            // order of the PackageManager's list settles ties.
                            if (info.activityInfo.packageName.toLowerCase().contains("gm")
                                    || info.activityInfo.name.toLowerCase().contains("mail")) {
                                best = info;
                                break;
                            }
                        }
                        if (best != null) {
                            // The account e-mail is trimmed here, unlike in sendEmail1, so leading
                            // or trailing spaces never reach the recipient field.
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{DataEngine.getInstance(context).getAccount().getEmail().trim()});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
                            // getContentText reads the first and last records, so an empty or null
                            // list throws here, and the catch below drops the send.
                            emailIntent.putExtra(Intent.EXTRA_TEXT, getContentText(context, dataInfos));
                            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(htmlFile));
                            // Setting the package sends the intent straight to the chosen app
                            // rather than letting the system pick a handler.
                            emailIntent.setPackage(best.activityInfo.packageName);

                        } else {
                            // With no suitable mail app the method returns quietly, giving the
                            // user no feedback.
                            return;
                        }
                    } else {
                        return;
                    }
                    context.startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private static String getContentText(Context context, List<RoleDataInfo> dataInfos) {
        // The text is the title, a newline, the last record's time, " -- ", then the first
        // record's time; for a three-record list that is index 2, then index 0.
        String to_time = TimeUtil.dateFormatChange(dataInfos.get(dataInfos.size() - 1).getWeight_time(), "yyyyy-MM-dd HH:mm:ss", "MM-dd,yyyy HH:mm");
        String from_time = TimeUtil.dateFormatChange(dataInfos.get(0).getWeight_time(), "yyyyy-MM-dd HH:mm:ss", "MM-dd,yyyy HH:mm");
        return context.getString(R.string.email_title) + "：\n" + to_time + " -- " + from_time;
    }

    /**
     * Returns the filled template, or an empty string for a null or empty list, in which case the
     * asset is never read.
     */
    public static String getHtml(Context context, String filePath, List<RoleDataInfo> dataInfos) {
        if (dataInfos != null && !dataInfos.isEmpty()) {
            // From_Time takes the last record's time and To_Time the first, while the account name
            // and birth date come from DataEngine's current role rather than from the records.
            String html = readHtmlFromAssets(context, filePath);
            // replaceAll treats the placeholders as regexes and the replacement strings specially
            // for '$' and '\', so the nickname, typed by the user, goes in through the literal
            // replace. Each "_Tip" placeholder is replaced before its shorter prefix.
            // Otherwise "DalleTec_Account" would consume the start of "DalleTec_Account_Tip" and leave
            // "_Tip" behind.
            html = html.replaceAll("DalleTec_From_Time", TimeUtil.dateFormatChange(dataInfos.get(dataInfos.size() - 1).getWeight_time(), "yyyyy-MM-dd HH:mm:ss", "MM-dd,yyyy HH:mm"))
                    .replaceAll("DalleTec_To_Time", TimeUtil.dateFormatChange(dataInfos.get(0).getWeight_time(), "yyyyy-MM-dd HH:mm:ss", "MM-dd,yyyy HH:mm"))
                    .replaceAll("DalleTec_Title1", context.getString(R.string.email_title))
                    .replaceAll("DalleTec_Account_Tip", context.getString(R.string.email_name_tag))
                    .replace("DalleTec_Account", DataEngine.getInstance(context).getCurRole().getNickname())
                    .replaceAll("DalleTec_BirthDate_Tip", context.getString(R.string.email_birth_tag))
                    .replaceAll("DalleTec_BirthDate", TimeUtil.dateFormatChange(DataEngine.getInstance(context).getCurRole().getBirthday(), "yyyyy-MM-dd", "yyyy/MM/dd"))
                    .replaceAll("DalleTec_Title2", context.getString(R.string.email_title))
                    .replaceAll("DalleTec_Table_Content", getContent(context, dataInfos));
            return html;
        } else {
            return "";
        }

    }

    /**
     * Lines are joined with their line breaks dropped, so the template comes back as one line; on
     * an IOException it returns whatever was read so far, possibly nothing.
     */
    private static String readHtmlFromAssets(Context context, String filePath) {
        String html = "";
        try (InputStreamReader in = new InputStreamReader(context.getResources().getAssets().open(filePath));
             BufferedReader bufReader = new BufferedReader(in)) {
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                html += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }


    /**
     * Renders the records as table rows, one row for each run of consecutive records on the same
     * day: a 40% cell with the date and a 60% cell with one paragraph of time and weight per
     * record. For example, two records on one day followed by one on the next give two rows, the
     * first holding two paragraphs; a day that reappears after another day starts a new row. An
     * empty list yields an empty string.
     */
    private static String getContent(Context context, List<RoleDataInfo> dataInfos) {
        StringBuilder sb = new StringBuilder();
        RoleDataInfo preDataInfo = null;
        for (int i = 0; i < dataInfos.size(); i++) {
            RoleDataInfo dataInfo = dataInfos.get(i);
            String date = TimeUtil.dateFormatChange(dataInfo.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
            // The first record opens the first row; isSameDay then compares it with itself, gets
            // true and closes nothing.
            if (preDataInfo == null) {
                sb.append("<tr class=\"centertr\">\n");
                preDataInfo = dataInfo;
                sb.append("<td width=\"40%\">" + date + "</td>\n");
                sb.append("<td width=\"60%\">\n");
            }
            // A change of day closes the open cell and row, then opens a new row labelled with
            // this record's date.
            if (isSameDay(preDataInfo, dataInfo)) {
                //同天的
            } else {
                //不同天的
                sb.append("</td>\n");
                sb.append("</tr>\n");
                sb.append("<tr class=\"centertr\">\n");
                sb.append("<td width=\"40%\">" + date + "</td>\n");
                sb.append("<td width=\"60%\">\n");
            }
            sb.append("<p><span>" + getTime(dataInfo) + "</span> <span>" + getWeightForm(context, dataInfo) + "</span></p>\n");
            // Only the last record closes the final cell and row, so each opened row is closed
            // exactly once.
            if (i == dataInfos.size() - 1) {
                sb.append("</td>\n");
                sb.append("</tr>");
            }
            // Kept so the next record's day can be compared with this one.
            preDataInfo = dataInfo;
        }
        return sb.toString();
    }

    /**
     * Keeps only the clock part of the record's weight time.
     */
    private static String getTime(RoleDataInfo dataInfos) {
        return TimeUtil.dateFormatChange(dataInfos.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
    }

    /**
     * Compares the text before the first space of each weight time, which is the date part for
     * "yyyy-MM-dd HH:mm:ss" strings; a time with no space is compared whole.
     */
    private static boolean isSameDay(RoleDataInfo dataInfo1, RoleDataInfo dataInfo2) {
        String day1 = dataInfo1.getWeight_time().split(" ")[0];
        String day2 = dataInfo2.getWeight_time().split(" ")[0];
        return day1.equals(day2);
    }

    /**
     * Joins the value StandardUtil converts from the record's weight, scale weight and scale
     * property with the string resource whose id getWeightExchangeUnit returns.
     */
    private static String getWeightForm(Context context, RoleDataInfo dataInfo) {
        return StandardUtil.getInstance(context).getWeightExchangeValue(dataInfo.getWeight(), dataInfo.getScaleWeight(), dataInfo.getScaleProperty()
        ) + context.getResources().getString(StandardUtil.getInstance(context).getWeightExchangeUnit());
    }
}
