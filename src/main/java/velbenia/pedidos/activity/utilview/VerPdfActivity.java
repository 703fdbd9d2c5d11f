/*
 * Shows a PDF fetched from a URL and lets it be shared. onCreate reads the URL and title from the
 * intent extras and then asks for storage permission. Once it is granted, redownload runs on a
 * background thread and writes the HTTP body to a single file in the external cache. Back on the
 * UI thread, it dispatches action 8053 to load that file into the PDFView and action 1005 to hide
 * the progress dialog. The archivo field, pageNumber and the fixed cache path are shared by the
 * download, display and share steps, and every exit reports RESULT_CANCELED.
 */
package velbenia.pedidos.activity.utilview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import velbenia.pedidos.R;
import velbenia.pedidos.activity.PadreActivity;
import velbenia.pedidos.listener.OnFragmentInteractionListener3;
import velbenia.pedidos.model.response.ResponseVelbenia;
import velbenia.pedidos.restapi.rest.utils.Callback;
import velbenia.pedidos.restapi.rest.utils.ErrorResponse;
import velbenia.pedidos.utils.DialogShowUtil;

public class VerPdfActivity extends PadreActivity implements OnFragmentInteractionListener3, OnPageChangeListener, OnLoadCompleteListener, Callback<ResponseVelbenia> {


    private final String TAG = VerPdfActivity.class.getName();

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts when it gets
     * this same value back.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2403;
    public static String PDF_FILE = "archivo.pdf";
    /**
     * Child path resolved against getExternalCacheDir(), so download, display and share all point
     * at the same cache/archivo.pdf.
     */
    private final String rutaLocalArchivo = "/archivo.pdf";
    private PDFView pdfView;
    /**
     * Kept current by onPageChanged and used as defaultPage, so a reload of the file reopens on
     * the last page viewed.
     */
    private Integer pageNumber = 0;
    private String pdfUrl = null;
    private File archivo;
    private TextView tvTituloToolbar;
    private Button btnCompartir;
    private String strSell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_pdf);

        // These inherited helpers must exist before any action runs, because actions 1004 and 1005
        // and returnResult use dialogShowUtil.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logger = AppEventsLogger.newLogger(this);//inicializar
        dialogShowUtil = new DialogShowUtil(this);

        Toolbar toolbar = findViewById(R.id.toolbarmain);
        tvTituloToolbar = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel_black);
        tvTituloToolbar.setText("");

        btnToolbarPrincipal = findViewById(R.id.btnToolbar);
        // The shared toolbar button gets a no-op listener and is hidden, so it has no effect on
        // this screen.
        btnToolbarPrincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { /*No action*/ }
        });
        btnToolbarPrincipal.setVisibility(View.GONE);


        btnCompartir = findViewById(R.id.btnCompartir);
        // The share button starts hidden; when clicked, it routes through action 8054 with the
        // fixed cache path.
        btnCompartir.setVisibility(View.GONE);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "clcik boton compartir " + rutaLocalArchivo);
                onAccionFragment(null, 8054, rutaLocalArchivo);
            }
        });


        //Recuperar la información enviada por el activity e intent.
        String titulo = "Pdf";
        // Only the pdf_url and titulo extras are read; without titulo the toolbar shows "Pdf".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("pdf_url")) {
                this.pdfUrl = extras.getString("pdf_url");
            }
            if (extras.containsKey("titulo")) {
                titulo = extras.getString("titulo");
            }
        }
        tvTituloToolbar.setText(titulo);

        // With no URL there is nothing to download, so the screen closes at once with
        // RESULT_CANCELED.
        if (pdfUrl == null)
            this.onBackPressed();
        else
            procesarPermisoPdf();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, " item seleccionado del toolbar");
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        // Returns false in every case. The home arrow goes through the overridden onBackPressed,
        // so it also yields RESULT_CANCELED.
        return false;
    }


    @Override
    public void onBackPressed() {
        // super is not called; every exit sets RESULT_CANCELED before finish.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAccionFragment(View v, int accion, Object parametros) {
        FirebaseCrashlytics.getInstance().log("onaccion fragment");
        switch (accion) {
            case 51:
                // String.valueOf turns a null parameter into the text "null" rather than failing.
                tvTituloToolbar.setText(String.valueOf(parametros));
                break;

            case 8053:
                if (parametros != null) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "8053 Parametros PDF url " + parametros);
                                // The parameter is a path relative to the external cache dir, e.g.
                                // "/archivo.pdf", giving the file redownload just wrote.
                                archivo = new File(getExternalCacheDir(), String.valueOf(parametros));
                                Log.i(TAG, "Parametros PDF url archivo = " + archivo);

                                displayFromAsset();

                            }
                        });
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }

                }
                break;
            case 8054:
                if (parametros != null) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "8054 Parametros PDF url " + parametros);
                                // Rebuilds archivo from the same relative path before sharing, so
                                // sharing works even if nothing was displayed first.
                                archivo = new File(getExternalCacheDir(), String.valueOf(parametros));
                                compartirDocumento();
                            }
                        });
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        ex.printStackTrace();
                    }

                }
                break;

            case 1004:
                if (parametros != null) {
                    dialogShowUtil.mostrarDialogMensaje(String.valueOf(parametros));
                }
                break;
            case 1005:
                if (parametros != null) {
                    // The parameter must be a Boolean here. true opens the progress dialog and
                    // false closes it; any other type throws ClassCastException.
                    if ((Boolean) parametros) {
                        dialogShowUtil.mostrarProgressDialog();
                    } else {
                        dialogShowUtil.cerrarProgressDialogDialog();
                    }
                }
                break;
        }
    }

    @Override
    public String obtenerArchivo() {
        // Always returns null.
        return null;
    }


    private void procesarPermisoPdf() {
        Log.i(TAG, "procesarPermisoPdf");
        FirebaseCrashlytics.getInstance().log("procesar permiso pdf");
        // Storage permission is checked only from API 23. Without it, the request is made and the
        // answer arrives in onRequestPermissionsResult.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // The request is asynchronous; nothing is downloaded until onRequestPermissionsResult
            // gets a grant and calls this method again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            if (pdfUrl != null) {
                // The download runs off the main thread, since Android throws
                // NetworkOnMainThreadException for network I/O on it.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A malformed URL raises MalformedURLException, a subclass of
                            // IOException, which lands in this catch and is only printed.
                            redownload(new URL(pdfUrl));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                this.onBackPressed();
            }

        }
    }

    private void displayFromAsset() {
        Log.i(TAG, "displayFromAsset");
        try {
            if (pdfView == null) {
                pdfView = findViewById(R.id.pdfView);
            }

            // The file is loaded only while the storage permission is held. Below API 23 it is
            // granted at install, so this check passes.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Loads the file with vertical scrolling, starting at pageNumber. This activity
                // receives page changes and the load-complete callback, and a scroll handle is
                // attached.
                pdfView
                        .fromFile(archivo)
                        .defaultPage(pageNumber)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .onPageChange(this)
                        .enableAnnotationRendering(true)
                        .onLoad(this)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .load();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        try {
            pdfView.getDocumentMeta();

            // Logs the PDF outline. The top level uses the "-" prefix, and each deeper level adds
            // one more dash.
            printBookmarksTree(pdfView.getTableOfContents(), "-");
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is the index just shown; keeping it lets displayFromAsset reopen at the same place.
        pageNumber = page;
    }

    public void printBookmarksTree(List<PdfDocument.Bookmark> tableOfContents, String sep) {
        try {
            for (PdfDocument.Bookmark b : tableOfContents) {

                // Each bookmark logs as prefix, title and page index, e.g. a second-level entry on
                // page 3 prints "-- Chapter, p 3".
                Log.i(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

                if (b.hasChildren()) {
                    // The recursion depth follows the bookmark tree's nesting.
                    printBookmarksTree(b.getChildren(), sep + "-");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    private void compartirDocumento() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK starts the chooser target in its own task.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(archivo));
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(share);

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " - " + REQUEST_WRITE_EXTERNAL_STORAGE + " permisions " + permissions + " granres " + grantResults);
        switch (requestCode) {
            // Only a grant restarts the download. A denial, or empty arrays from a cancelled
            // request, closes the screen with RESULT_CANCELED.
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission now granted, this call skips the request branch and
                    // starts the download.
                    procesarPermisoPdf();
                } else {
                    this.setResult(RESULT_CANCELED);
                    this.finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            // The inherited disposable is released when the activity is destroyed.
            mDisposable.dispose();
        }
    }


    @Override
    public void returnResult(ResponseVelbenia result) {
        // The progress dialog is closed first. A new download starts only when the status is true
        // and a URL is present; redownload then closes the dialog again after success.
        dialogShowUtil.cerrarProgressDialogDialog();
        if (result != null && result.getStatus()) {
            if (result.getData().getUrl() != null) {
                try {
                    redownload(new URL(result.getData().getUrl()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Action 1005 with false makes sure the progress dialog is closed after a
                    // failed start.
                    onAccionFragment(null, 1005, false);
                }
            }
        }
    }

    @Override
    public void returnError(Throwable ex) {
        dialogShowUtil.cerrarProgressDialogDialog();
        // Passing the Throwable as an Object routes it through mostrarMensaje(Object) to
        // procesarMensajeError.
        mostrarMensaje(ex, this);
    }


    /**
     * Writes the GET body over the fixed cache file. An IOException inside goes to returnError;
     * otherwise the UI step at the end loads the file at that path.
     */
    public void redownload(URL myfileurl) throws IOException {
        Log.i(TAG, "redownload " + myfileurl);
        try {
            // A plain GET with no request body; connect opens the link before the response stream
            // is read.
            HttpURLConnection conn = (HttpURLConnection) myfileurl
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();


            File cacheDir = getExternalCacheDir();

            File file = new File(getExternalCacheDir(), rutaLocalArchivo);

            if (file.exists()) {
                file.deleteOnExit();
                try {
                    deleteFile("archivo.pdf");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            File pdfFile = new File(cacheDir, rutaLocalArchivo);
            // FileOutputStream without append truncates any existing file, so the new body
            // replaces the old bytes.
            FileOutputStream fileOutput = new FileOutputStream(pdfFile);

            InputStream inputStream = conn.getInputStream();
            // Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
            // written, e.g. a final read of 300 bytes writes 300.
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            fileOutput.close();
            inputStream.close();

        } catch (IOException e) {
            Log.e("Update error!", "" + e.getMessage());
            // A failed download is reported, and no earlier file is shown in its place.
            runOnUiThread(() -> returnError(e));
            return;
        }

        // Display and progress dismissal must run on the UI thread because they touch views.
        // Display is dispatched first, then the dialog is hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAccionFragment(null, 8053, rutaLocalArchivo);
                onAccionFragment(null, 1005, Boolean.FALSE);
            }
        });

    }


    @Override
    public void mostrarMensaje(String mensaje, AppCompatActivity ctx) {
        try {
            // The dialog cannot be cancelled; only the accept button dismisses it. Any exception
            // while building or showing it is printed and swallowed.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setMessage(mensaje)
                    .setTitle(R.string.txt_sms)
                    .setPositiveButton(R.string.btn_acept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void mostrarMensaje(Object mensaje, AppCompatActivity ctx) {
        Log.i(TAG, "Padre mensaje object " + mensaje);
        if (mensaje != null) {
            if (mensaje instanceof String) {
                mostrarMensaje(String.valueOf(mensaje), ctx);
            } else if (mensaje instanceof Throwable) {
                procesarMensajeError((Throwable) mensaje, ctx);
            }
        }
    }

    @Override
    protected void procesarMensajeError(Throwable ex, AppCompatActivity ctx) {
        // Only negative error codes produce a dialog. For example, code -700 with message "X"
        // shows "X\n ERR-TIMEOUT", while a null or non-negative code shows nothing.
        ErrorResponse mensaje = procesarErrorVolley(ex, getApplicationContext(), TAG);
        if (mensaje != null && mensaje.getErrorCode() != null && mensaje.getErrorCode() < 0) {
            String m = mensaje.getMensaje();
            if (mensaje.getErrorCode() == -700) {
                m = m + "\n ERR-TIMEOUT";

            } else if (mensaje.getErrorCode() == -501) {
                m = m + "\n ERR-UNKNOWNHOST";

            }
            mostrarMensaje(m, ctx);
        }
    }


}
