/*
 * Runs one HTTP GET off the main thread, shows a loading dialog meanwhile, and routes the text
 * reply by request code into the shared DrawState. Code 95 registers the device instead of
 * fetching; 99 handles live results and may chain a 98 date-list request; 97 loads history
 * results; an empty reply can trigger one fallback 99 request. A failed fetch is retried once with
 * the alpha1/alpha2 host segment swapped. The failed flag and url field belong to one task
 * instance, and an AsyncTask executes only once.
 */
package net;

import android.os.AsyncTask;

import com.jalnotia.fourd.DrawState;
import com.jalnotia.fourd.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class FetchTask extends AsyncTask {
    /**
     * Set by fetchUrl on any exception or non-200 status and never cleared, so it records whether
     * the first attempt failed.
     */
    boolean failed = false;
    LoadingDialog dialog;
    int requestCode;
    String url = "";

    public FetchTask(int code) {
        requestCode = code;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown only while the main activity is alive, so dialog can stay null and
        // dismissDialog checks for that.
        if (DrawState.mainActivity != null && !DrawState.mainActivity.isFinishing()) {
            dialog = LoadingDialog.show(DrawState.appContext, null, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] values) {
        // AsyncTask hands the execute arguments here; callers pass a String array whose first
        // element is the URL.
        return load((String[]) values);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        publishProgress((Integer[]) values);
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResult((String) response);
    }

    private void dismissDialog() {
        // Dismissing is skipped once the activity is finishing.
        if (DrawState.mainActivity != null && !DrawState.mainActivity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    protected String load(String... params) {
        String str = "";
        // Request code 95 never touches the network; the empty string it returns makes
        // handleResult treat the reply as empty.
        if (requestCode == 95) {
            if (!DrawState.registrationPending) {
                MainActivity.registerDevice();
            }
        } else if (!isCancelled()) {
            url = params[0];
            str = fetchUrl(url);
            if (failed) {
                // retry once against the alternate server
                if (url.contains("alpha1")) {
                    url = url.replace("alpha1", "alpha2");
                } else if (url.contains("alpha2")) {
                    url = url.replace("alpha2", "alpha1");
                }
                str = fetchUrl(url);
            }
        }
        return str;
    }

    protected void publishProgress(Integer... objArr) {
    }

    protected void handleResult(String response) {
        // fallbackAllowed is cleared before the fallback task starts, so one setting of the flag
        // yields at most one fallback request.
        if (response == null || response.length() <= 0) {
            if (DrawState.fallbackAllowed) {
                DrawState.fallbackAllowed = false;

                (MainActivity.fetchTask = new FetchTask(99)).execute(new String[] { "http://" + DrawState.altHostPrefix + "draws.example/api/all4dOld/first?" + DrawState.buildRequestQuery() + "&typ=jLive" });
            }
        } else {
            String dateString = "";

            // Every non-empty reply, including the "<getfromurlerror/>" marker, goes through
            // config parsing and token generation before the request code is considered.
            DrawState.parseServerConfig(response);
            DrawState.generateToken();

            switch (requestCode) {
                case 99:
                    // historyMode makes startRefresh and resetState run only on the first live
                    // response after being set.
                    if (DrawState.historyMode) {
                        DrawState.liveMode = true;
                        DrawState.mainActivity.startRefresh();

                        DrawState.historyMode = false;
                        DrawState.resetState();
                    }
                    // Results are parsed after any reset, so the reset never wipes the reply just
                    // received.
                    DrawState.parseDrawResults(response);

                    if (DrawState.dateListPending) {
                        try {
                            // regToDate is read as yyyyMMdd, with substring(6) as the day, (4,6)
                            // the month and (0,4) the year; a value too short for these substrings
                            // or not numeric throws and leaves dateString empty.
                            int regDay = Integer.parseInt(DrawState.regToDate.substring(6));
                            int regMonth = Integer.parseInt(DrawState.regToDate.substring(4, 6));
                            int regYear = Integer.parseInt(DrawState.regToDate.substring(0, 4));
                            Calendar calCurrent = Calendar.getInstance();
                            // Calendar months are zero-based, hence the minus one here and plus
                            // one below; subtracting three months from month 2 rolls back into
                            // month 11 of the previous year, with Calendar handling the wrap.
                            calCurrent.set(regYear, regMonth - 1, regDay);
                            calCurrent.add(Calendar.MONTH, -3);
                            String strYear = String.valueOf(calCurrent.get(Calendar.YEAR));
                            String strMonth = String.valueOf(calCurrent.get(Calendar.MONTH) + 1);
                            // Month and day are zero-padded to two digits so dateString has the
                            // same eight-digit form as regToDate.
                            if (strMonth.length() < 2) {
                                strMonth = "0" + strMonth;
                            }
                            String strDay = String.valueOf(calCurrent.get(Calendar.DATE));
                            if (strDay.length() < 2) {
                                strDay = "0" + strDay;
                            }
                            dateString = strYear + strMonth + strDay;

                        } catch (Exception e) {
                            e.printStackTrace();
                            dateString = "";
                        }

                        // The query is joined with & when dateListUrl already has a query string
                        // and with ? otherwise; t carries the date three months back and d carries
                        // regToDate.
                        String strQuery = DrawState.dateListUrl.contains("?") ? "&" + DrawState.buildRequestQuery() + "&t=" + dateString + "&d=" + DrawState.regToDate : "?" + DrawState.buildRequestQuery() + "&t=" + dateString + "&d=" + DrawState.regToDate;

                        new FetchTask(98).execute(new String[] { DrawState.dateListUrl + strQuery });
                        // Cleared after launching, so the date list is requested only once per
                        // setting of dateListPending.
                        DrawState.dateListPending = false;
                    }
                    break;
                case 98:
                    DrawState.parseDateList(response);
                    // restoreSelectedSlot runs after parseDateList, so it sees the freshly parsed
                    // list.
                    DrawState.mainActivity.restoreSelectedSlot();
                    break;
                case 97:
                    // historyMode makes stopRefresh run only once; resetState runs before parsing so
                    // the new results replace the old ones.
                    if (!DrawState.historyMode) {
                        DrawState.mainActivity.stopRefresh();
                        DrawState.historyMode = true;
                    }
                    DrawState.liveMode = true;
                    DrawState.resetState();
                    DrawState.parseDrawResults(response);
                    break;
            }
        }
        // The dialog is dismissed on every path, including empty replies.
        dismissDialog();
    }

    public String fetchUrl(String urlString) {
        HttpURLConnection urlConnection = null;
        InputStream inStream;
        BufferedReader reader;
        // setFollowRedirects is a static HttpURLConnection setting, so it changes redirect
        // handling for every connection in the process.
        HttpURLConnection.setFollowRedirects(true);
        String getstring = "";

        try {
            URL url = new URL(urlString);
            String useragent = "AllInOne Android " + System.getProperty("http.agent");

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);

            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
            urlConnection.setRequestProperty("User-Agent", useragent);
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.9");

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns an empty string with
            // failed set.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = urlConnection.getInputStream();
                if (inStream != null) {
                    // The body is unzipped only when the server reports gzip or deflate encoding.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(inStream)), 4096);
                    } else if ("deflate".equals(urlConnection.getContentEncoding())) {
                        reader = new BufferedReader(new InputStreamReader(new InflaterInputStream(inStream)), 4096);
                    } else {
                        reader = new BufferedReader(new InputStreamReader(inStream), 4096);
                    }
                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    // A read error ends the loop; like any other exception it sets failed and
                    // returns the error marker in place of the partial text.
                    try {
                        while (true) {
                            line = reader.readLine();
                            if (line != null) {
                                sb.append(line);
                            } else {
                                // The reader is closed only when the end of stream is reached;
                                // lines are joined without separators, so line breaks in the reply
                                // are dropped.
                                reader.close();
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed = true;
                        return "<getfromurlerror/>";
                    }
                    getstring = sb.toString();
                }
            } else {
                failed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            return "<getfromurlerror/>";
        } finally {
            // The connection is disconnected on every exit, including the early error returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return getstring;
    }
}
