/*
 * Runs the update check off the event thread. It fetches version info and stops if nothing newer
 * exists or the user declines. Otherwise it downloads upg.tar.gz, extracts it, deletes the archive
 * and restarts the application, exiting if the restart fails. Cancellation is checked after the
 * fetch, after the download and on error, and returns "CANCELADO"; the other paths return "OK".
 */
package unnamed;

import java.io.File;

import javax.swing.SwingWorker;

class UpdateWorker extends SwingWorker<String, Object> {
	final UpdateDialog owner;
	UpdateWorker(UpdateDialog d){
		owner=d;
	}
	@Override
	protected String doInBackground() {
		try {
			owner.updateInfo = owner.updater.fetchVersionInfo();
			if(isCancelled()){
				return "CANCELADO";
			}
			//si no hubo ningun error comprobando  version busco actualizaciones
			if (!owner.updater.isUpdateAvailable(owner.updateInfo)) {
				owner.showInfo("No hay actualizaciones disponibles.");
				owner.dispose();
				return "OK";
			}

			//hay actualizaciones, preguntar si actualizar ahora
			if (!UpdateDialog.confirm(
					"Se encuentra disponible una nueva versión de este software (v"
							+ owner.updateInfo.versionName + "), desea actualizar ahora?",
					"Nueva versión disponible")) {
				owner.dispose();
				return "OK";
			}

			// This archive name must match the one extracted and deleted below.
			owner.updater.downloadTo(owner.updateInfo, "upg.tar.gz",
					owner.statusLabel);
			if(isCancelled()){
				return "CANCELADO";
			}
			owner.updater.extractArchive("upg.tar.gz", owner.statusLabel);
			try {
				new File("upg.tar.gz").delete();
			} catch (Exception e) {
			}
			owner.showInfo("<html><b>Actualización completada.</b>"
					+ "<br>La aplicación se reiniciará.");

			if (!owner.updater.restartApplication()) {
				owner.showError("No se pudo reiniciar la aplicación. Deberá hacerlo manualmente.");
				System.exit(0);
			}
			owner.dispose();
		} catch (Exception e) {
			// This is checked first so a cancelled run does not show the connection error.
			if(isCancelled()){
				return "CANCELADO";
			}
			owner.statusLabel.setText("Error");
			owner.showError("Error: asegúrese que posee una conexión a Internet.\n");
			
			owner.dispose();
		}
		
		return "OK";
	}

	@Override
    public void done() {
    }
}
