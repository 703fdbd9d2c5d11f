/*
 * Wraps the dialogs of one activity: a non-cancelable loading spinner, a second spinner kept in
 * its own field, message and error dialogs, colored banner alerts chosen by a number, and a
 * battery-percentage reader. Most methods post their work with runOnUiThread so they can be called
 * from background threads. When posted from another thread, a spinner field is only assigned once
 * the posted show runs, so a check made right after posting can still see null or the previous
 * dialog.
 */
package velbenia.pedidos.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tapadoo.alerter.Alerter;

import velbenia.pedidos.R;

public class DialogShowUtil {

    /**
     * With a null activity the guarded methods do nothing, but mostrarDialogMensaje,
     * mostrarDialogError and obtenerCargaActualBateria use it without a check.
     */
    AppCompatActivity activity;
    /**
     * Assigned only by mostrarProgressDialog. Each call replaces the reference, so an earlier
     * spinner that was never dismissed can no longer be closed through this object.
     */
    ProgressDialog cargandoDialog;
    /**
     * Kept apart from cargandoDialog so that closing one spinner leaves the other one showing.
     */
    ProgressDialog cancelDialog;

    public DialogShowUtil(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void mostrarProgressDialog() {
        mostrarProgressDialog(null,activity.getString(R.string.loading));
    }

    public void mostrarProgressDialog(final String title, final String message) {

        if (activity != null) {
            // Indeterminate and not cancelable, so the back key cannot close it. It stays up until
            // cerrarProgressDialogDialog dismisses it.
            activity.runOnUiThread(
                    () -> cargandoDialog = ProgressDialog.show(activity, title, message, true, false)
            );
        }
    }

    /**
     * Needs a show that has already run. If cargandoDialog is still null when the posted task
     * runs, setMessage throws NullPointerException.
     */
    public void actualizarMensajeProgressDialog(final String message) {
        if (activity != null) {
            activity.runOnUiThread(
                    () -> cargandoDialog.setMessage(message)
            );
        }
    }

    /**
     * Reads the field directly without posting, so it reflects only shows that have already run on
     * the UI thread.
     */
    public boolean isActivoProgressDialog() {
        if (cargandoDialog != null) {
            return cargandoDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Like the show methods, this posts its work, so it runs after a show posted before it.
     */
    public void cerrarProgressDialogDialog() {
        if (activity != null)
            activity.runOnUiThread(() -> {
                // The null check sits inside the task because the field is set only when a posted
                // show actually runs.
                if (cargandoDialog != null) cargandoDialog.dismiss();
            });
    }

    public void mostrarDialogMensaje(String mensaje) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses a custom layout with its own accept button instead of builder buttons, so
                // that button's listener has to close the dialog itself.
                View view = activity.getLayoutInflater().inflate(R.layout.dialogo_message_layout, null);

                final TextView tvMensaje = view.findViewById(R.id.tvMensajeDialogo);

                tvMensaje.setText(mensaje);

                Button bsbAceptar = view.findViewById(R.id.bsbAceptarDialogo);

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(view)
                        .create();

                // The listener is attached after create because the lambda needs the dialog
                // reference that create returns.
                bsbAceptar.setOnClickListener(v -> {
                    dialog.dismiss();
                });
                dialog.show();
            }
        });
    }

    /**
     * Unlike the next method it builds and shows the dialog without posting, so callers must
     * already be on the UI thread.
     */
    public void mostrarDialogError(String errorMessage) {
        new AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setTitle("Error")
                .setPositiveButton("Aceptar", (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    public void mostrarDialogErrorEnHiloPrincipal(final String errorMessage) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setTitle("Error")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Accepting the error also posts a dismissal of the loading
                                    // spinner, so an error raised mid-load does not leave that
                                    // spinner up.
                                    cerrarProgressDialogDialog();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }


    public void mostrarCancelProgressDialog(final String title, final String message) {

        if (activity != null) {
            // Same settings as the loading spinner, but stored in cancelDialog.
            activity.runOnUiThread(
                    () -> cancelDialog = ProgressDialog.show(activity, title, message, true, false)
            );
        }
    }

    public boolean isActivoCancelProgressDialog() {
        if (cancelDialog != null) {
            return cancelDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Same precondition as actualizarMensajeProgressDialog: cancelDialog must already be set when
     * the task runs.
     */
    public void actualizarCancelProgressDialog(final String message) {
        if (activity != null) {
            activity.runOnUiThread(
                    () -> cancelDialog.setMessage(message)
            );
        }
    }

    public void cerrarProgressCancelDialog() {
        // Dismisses at once instead of posting. A mostrarCancelProgressDialog task still waiting
        // in the queue runs after this and assigns a new dialog.
        if (activity != null && cancelDialog != null)
            cancelDialog.dismiss();
    }

    public float obtenerCargaActualBateria() {
        IntentFilter filtro_estado_bateria = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything.
        Intent intent_estado_bateria = activity.registerReceiver(null, filtro_estado_bateria);
        float nivel_bateria = intent_estado_bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float escala = intent_estado_bateria.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division keeps the fraction: level 45 with scale 100 gives 45.0, whereas int
        // division would give 0. If both extras are missing, they default to -1 and the result is
        // 100.
        float carga_porcentaje = (nivel_bateria / escala) * 100.0f;
        return carga_porcentaje;
    }

    public void mostrarAlerta(String mensaje, int tipoMensaje) {

        if (activity != null) {
            // 1 shows the success color with an info icon, 2 the danger color, 3 the warning
            // color, and 4 the info color. Any other value shows nothing.
            switch (tipoMensaje) {
                case 1:
                    Alerter.create(activity)
                            .setTitle("Alerta")
                            .setText(mensaje)
                            .setBackgroundColorRes(R.color.bootstrap_brand_success)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                    break;
                case 2:
                    Alerter.create(activity)
                            .setTitle("Alerta")
                            .setText(mensaje)
                            .setBackgroundColorRes(R.color.bootstrap_brand_danger)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    break;
                case 3:
                    Alerter.create(activity)
                            .setTitle("Alerta")
                            .setText(mensaje)
                            .setBackgroundColorRes(R.color.bootstrap_brand_warning)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    break;
                case 4:
                    Alerter.create(activity)
                            .setTitle("Alerta")
                            .setText(mensaje)
                            .setBackgroundColorRes(R.color.bootstrap_brand_info)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                    break;
            }

        }
    }


}
