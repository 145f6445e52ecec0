/*
 * Reads the "user" extra, looks up that user's visibility flags in the local database, and then
 * either opens HomeActivity at once or first runs a chain of background updates. When the network
 * is up and the user has both content and association visibility, the chain runs the operations
 * version check, then products, EANs, hotels, sell points and associations, and then opens
 * HomeActivity. A user with association visibility only runs just the associations update. Each
 * step shows the wait panel and records a per-user success flag in preferences. It then starts the
 * next step whether the update succeeded or not. An exception in a step is logged and passed to
 * the shared handler, and no further step is started from there.
 */
package com.brinerex.face.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.asynctask.AssociationsUpdateAsyncTask;
import com.brinerex.face.asynctask.EanUpdateAsyncTask;
import com.brinerex.face.asynctask.HotelsUpdateAsyncTask;
import com.brinerex.face.asynctask.OperationsVersionAsyncTask;
import com.brinerex.face.asynctask.ProductUpdateAsyncTask;
import com.brinerex.face.asynctask.SellPointsUpdateAsyncTask;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.application.FaceApplicationConstants;

import es.brinerex.froid.activity.AsyncDefaultExceptionHandler;
import es.brinerex.froid.async.AsyncActivityListener;
import es.brinerex.froid.async.WaitPanelBehavior;
import es.brinerex.froid.util.NetworkConnectionChecker;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.load_data)
public class LoadDataActivity extends FaceRoboActivity {

	/**
	 * Cleared entirely when the operations version check denies access; the update listeners write
	 * their flags through preferences instead.
	 */
	@Inject
	private SharedPreferences settings;

	@InjectView(R.id.data_loading_text)
	private TextView dataLoadingText;

	@Inject
	private ProductUpdateAsyncTask productUpdateAsyncTask;

	@Inject
	private EanUpdateAsyncTask eanUpdateAsyncTask;

	@Inject
	private SharedPreferences preferences;

	@Inject
	private SellPointsUpdateAsyncTask sellPointsUpdateAsyncTask;

	@Inject
	private FaceOpenHelper helper;

	@Inject
	private WaitPanelBehavior waitPanelBehaviour;

	@Inject
	private HotelsUpdateAsyncTask hotelsUpdateAsyncTask;

	@Inject
	private AssociationsUpdateAsyncTask associationsUpdateAsyncTask;

	@Inject
	private AsyncDefaultExceptionHandler asyncExceptionHandler;

	/**
	 * Email used as the SQL argument for the user lookup, as the prefix of every "<user>-...Down"
	 * preferences key, and as the extra passed on to HomeActivity.
	 */
	private String user;
	private SQLiteDatabase writableDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_data);
		// Because String.valueOf is used, a missing extra becomes the text "null". The user lookup
		// then matches no row, so both visibility flags stay false.
		user = String.valueOf(getIntent().getExtras().getString("user"));
		configureCustomFont();

		// Kept in a field so the visibility query can use it; onDestroy closes it.
		writableDatabase = helper.getWritableDatabase();

		checkUserVisibilityPermissions();

	}

	@Override
	protected void onDestroy() {
		if (helper != null && writableDatabase.isOpen()) {
			writableDatabase.close();
		}
		super.onDestroy();
	}

	/**
	 * Reads content_visibility (column 1) and asociations_visibility (column 2) from the first
	 * matching user row. Only the value 1 counts as granted, and with no row both stay false. For
	 * example, content 1 with associations 0 goes straight to home without any update, because
	 * content visibility alone does not start the chain.
	 */
	private void checkUserVisibilityPermissions() {
		boolean content = false;
		boolean asociations = false;
		Cursor userCursor = writableDatabase
				.rawQuery(
						"select _ID, content_visibility, asociations_visibility from user where userMail  = ?",
						new String[] { user });

		if (userCursor != null && userCursor.getCount() != 0) {

			userCursor.moveToFirst();

			if (1 == userCursor.getInt(1)) {
				content = true;
			} else {
				content = false;
			}

			if (1 == userCursor.getInt(2)) {
				asociations = true;
			} else {
				asociations = false;
			}

		}

		userCursor.close();

		// Offline, every user goes straight to home and all updates are skipped, whatever the
		// flags say.
		if (!NetworkConnectionChecker.isNetworkAvailable(this)) {
			startNextActivity();
		} else {
			// comparo si tiene acceso a contenido o solo asociaciones
			if (content && asociations) {
				checkOperationsVersion();
			} else if (asociations) {
				getUpdatedAsociations();
			} else {
				startNextActivity();
			}
		}
	}

	/**
	 * On success it dismisses the panel and starts the product step. On denial it wipes all stored
	 * settings and finishes this activity without opening HomeActivity.
	 */
	private void checkOperationsVersion() {

		waitPanelBehaviour
				.setWaitPanelMessage(getString(R.string.operations_version));
		waitPanelBehaviour.startWaitPanel();

		new OperationsVersionAsyncTask(this) {
			@Override
			protected void operationsFinishedOk() {
				waitPanelBehaviour.dismissWaitPanel();
				getUpdatedProducts();
			}

			@Override
			protected void denyAccessApp() {
				waitPanelBehaviour.dismissWaitPanel();
				// commit() writes synchronously, so the cleared settings are persisted before the
				// activity finishes.
				settings.edit().clear().commit();
				LoadDataActivity.this.finish();
			}

		}.execute();
	}

	private void configureCustomFont() {
		Typeface customFont = Typeface.createFromAsset(getAssets(),
				"fonts/museo_500.otf");
		dataLoadingText.setTypeface(customFont);
	}

	/**
	 * First data step of the full chain, reached only after the operations version check succeeds.
	 */
	public void getUpdatedProducts() {

		waitPanelBehaviour
				.setWaitPanelMessage(getString(R.string.productsUpdating));
		waitPanelBehaviour.startWaitPanel();

		productUpdateAsyncTask
				.setListener(new AsyncActivityListener<Boolean>() {

					@Override
					public void loadDataFromAsyncTask(Boolean successOperation) {
						waitPanelBehaviour.dismissWaitPanel();

						SharedPreferences.Editor editor = preferences.edit();

						// Stores true or false under "<user>-productsDown" so that later screens
						// can tell whether this user's products were preloaded.
						if (successOperation) {
							// completo la precarga de productos de este usuario
							editor.putBoolean(user + "-productsDown", true);
						} else {

							Map<String, String> detalle = new HashMap<String, String>();
							detalle.put("Problema Sincronizacion", "Productos");
							FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL,
									detalle);

							editor.putBoolean(user + "-productsDown", false);

						}
						editor.commit();
						// Runs after both the success and the failure branch, so a failed product
						// update does not stop the EAN update.
						getUpdatedEans();

					}

					// String concatenation turns a null cause into the text "null". This path
					// neither writes a flag nor starts the EAN step, so the chain stops here.
					@Override
					public void handleAsyncTaskException(Exception exception) {
						Map<String, String> detalle = new HashMap<String, String>();
						detalle.put(
								"Problema Sincronizacion Productos - Causa", ""
										+ exception.getCause());
						detalle.put(
								"Problema Sincronizacion Productos - Traza:",
								"" + exception.toString());
						FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);
						asyncExceptionHandler
								.handleAsyncTaskException(exception);
					}
				});
		productUpdateAsyncTask.execute();

	}

	/**
	 * Second step, run after products; its result listener continues with hotels.
	 */
	private void getUpdatedEans() {

		waitPanelBehaviour.setWaitPanelMessage(getString(R.string.eansUpdating));
		waitPanelBehaviour.startWaitPanel();

		eanUpdateAsyncTask.setListener(new AsyncActivityListener<Boolean>() {

			@Override
			public void loadDataFromAsyncTask(Boolean success) {
				waitPanelBehaviour.dismissWaitPanel();

				SharedPreferences.Editor editor = preferences.edit();

				// Result is stored under "<user>-eansDown", and the chain moves on either way.
				if (success) {
					// completo la precarga de eans de este usuario
					editor.putBoolean(user + "-eansDown", true);
				} else {

					Map<String, String> detalle = new HashMap<String, String>();
					detalle.put("Problema Sincronizacion", "Eans");
					FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);

					editor.putBoolean(user + "-eansDown", false);

				}
				editor.commit();
				getUpdatedHotels();
			}

			@Override
			public void handleAsyncTaskException(Exception exception) {
				Map<String, String> detalle = new HashMap<String, String>();
				detalle.put("Problema Sincronizacion Eans - Causa", ""
						+ exception.getCause());
				detalle.put("Problema Sincronizacion Eans - Traza:", ""
						+ exception.toString());
				FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);
				asyncExceptionHandler.handleAsyncTaskException(exception);
			}
		});
		eanUpdateAsyncTask.execute();

	}

	/**
	 * Serves both as the last step of the full chain and as the only step for users who see
	 * associations alone. Every result, true or false, ends in startNextActivity.
	 */
	private void getUpdatedAsociations() {

		waitPanelBehaviour
				.setWaitPanelMessage(getString(R.string.asociationsUpdating));
		waitPanelBehaviour.startWaitPanel();

		associationsUpdateAsyncTask
				.setListener(new AsyncActivityListener<Boolean>() {

					@Override
					public void loadDataFromAsyncTask(Boolean success) {
						waitPanelBehaviour.dismissWaitPanel();

						SharedPreferences.Editor editor = preferences.edit();

						// Result is stored under "<user>-asociationsDown" before moving to home.
						if (success) {
							// completo la precarga de asociaciones de productos
							// de este usuario
							editor.putBoolean(user + "-asociationsDown", true);
						} else {

							Map<String, String> detalle = new HashMap<String, String>();
							detalle.put("Problema Sincronizacion", "Asociaciones");
							FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);

							editor.putBoolean(user + "-asociationsDown", false);
						}
						editor.commit();
						startNextActivity();
					}

					@Override
					public void handleAsyncTaskException(Exception exception) {
						Map<String, String> detalle = new HashMap<String, String>();
						detalle.put("Problema Sincronizacion Asociaciones - Causa",
								"" + exception.getCause());
						detalle.put("Problema Sincronizacion Asociaciones - Traza:",
								"" + exception.toString());
						FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);
						asyncExceptionHandler
								.handleAsyncTaskException(exception);
					}
				});
		associationsUpdateAsyncTask.execute();

	}
	
	/**
	 * Third step, run after EANs; its result listener continues with sell points.
	 */
	private void getUpdatedHotels() {

		waitPanelBehaviour
				.setWaitPanelMessage(getString(R.string.hotelsUpdating));
		waitPanelBehaviour.startWaitPanel();

		hotelsUpdateAsyncTask.setListener(new AsyncActivityListener<Boolean>() {

			@Override
			public void loadDataFromAsyncTask(Boolean success) {
				waitPanelBehaviour.dismissWaitPanel();

				SharedPreferences.Editor editor = preferences.edit();

				// Result is stored under "<user>-hotelsDown", and the chain moves on either way.
				if (success) {
					// completo la precarga de hoteles de este usuario
					editor.putBoolean(user + "-hotelsDown", true);
				} else {

					Map<String, String> detalle = new HashMap<String, String>();
					detalle.put("Problema Sincronizacion", "Hoteles");
					FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);

					editor.putBoolean(user + "-hotelsDown", false);

				}
				editor.commit();
				getUpdatedSellpoints();

			}

			@Override
			public void handleAsyncTaskException(Exception exception) {
				Map<String, String> detalle = new HashMap<String, String>();
				detalle.put("Problema Sincronizacion Hoteles - Causa", ""
						+ exception.getCause());
				detalle.put("Problema Sincronizacion Hoteles - Traza:", ""
						+ exception.toString());
				FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);
				asyncExceptionHandler.handleAsyncTaskException(exception);
			}
		});
		hotelsUpdateAsyncTask.execute();

	}

	/**
	 * Fourth step, run after hotels; its result listener continues with associations.
	 */
	private void getUpdatedSellpoints() {

		waitPanelBehaviour
				.setWaitPanelMessage(getString(R.string.sellpointsUpdating));
		waitPanelBehaviour.startWaitPanel();

		sellPointsUpdateAsyncTask
				.setListener(new AsyncActivityListener<Boolean>() {

					@Override
					public void loadDataFromAsyncTask(Boolean success) {
						waitPanelBehaviour.dismissWaitPanel();

						SharedPreferences.Editor editor = preferences.edit();

						// Result is stored under "<user>-sellpointsDown", and the chain moves on
						// either way.
						if (success) {
							// completo la precarga de puntos de venta de este
							// usuario
							editor.putBoolean(user + "-sellpointsDown", true);
							editor.commit();
						} else {

							Map<String, String> detalle = new HashMap<String, String>();
							detalle.put("Problema Sincronizacion", "Puntos Venta");
							FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);

							editor.putBoolean(user + "-sellpointsDown", false);

						}
						editor.commit();
						getUpdatedAsociations();

					}

					@Override
					public void handleAsyncTaskException(Exception exception) {
						Map<String, String> detalle = new HashMap<String, String>();
						detalle.put("Problema Sincronizacion Puntos Venta - Causa",
								"" + exception.getCause());
						detalle.put("Problema Sincronizacion Puntos Venta - Traza:",
								"" + exception.toString());
						FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_UPDATE_FAIL, detalle);
						asyncExceptionHandler.handleAsyncTaskException(exception);
					}
				});
		sellPointsUpdateAsyncTask.execute();

	}

	/**
	 * Hands the user on to HomeActivity. finish() removes this screen, so going back from home
	 * does not rerun the loading.
	 */
	private void startNextActivity() {
		Intent homeActivityIntent = new Intent(getBaseContext(),
				HomeActivity.class);
		homeActivityIntent.putExtra("user", user);

		finish();
		startActivity(homeActivityIntent);
	}
}
