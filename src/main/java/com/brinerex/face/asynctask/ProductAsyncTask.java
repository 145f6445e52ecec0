package com.brinerex.face.asynctask;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.model.Product;

import es.brinerex.froid.async.FroidAsyncTask;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Clase de nuestra aplicación encargada de sincronizar la información sobre los productos.
 * Esta tarea lee ficheros zip de los assets y guarda los datos de la sincronización en la base de datos.
 */
@Deprecated
public class ProductAsyncTask extends FroidAsyncTask<Boolean> {

    private Context appContext;

    @Inject
    private FaceOpenHelper helper;

    private final SQLiteDatabase writableDataBase = helper.getWritableDatabase();

    private static final String LOG_TAG = "ProductAsyncTask";

    /**
     * Files are numbered 1 to NUMBER_OF_BULKS - 1, so 9 gives eight files, productos1de8.zip
     * through productos8de8.zip.
     */
    private static final int NUMBER_OF_BULKS = 9;

    private static final int BUFFER_SIZE = 1024;

    @Inject
    protected ProductAsyncTask(Context context) {
        super(context);
        this.appContext = context;
    }

    /**
     * Realizará la lectura y actualización de información sobre los productos. Pudiendo devolver un
     * valor que indique que se ha realizado el trabajo correctamente (true) o que ha tenido algún 
     * problema al realizarlo (false).
     *
     * @return Boolean
     * @throws Exception
     */
    @Override
    public Boolean call() throws Exception {
        // The table is emptied before any file is read. If a file then fails, nothing is inserted
        // and the table stays empty.
        this.writableDataBase.delete(FaceDatabaseContract.Product.TABLE_NAME, null, null);
        return persistProducts();
    }

    /**
     * Leerá, descomprimirá y parseará los ficheros uno tras otro.
     * Parsearemos los ficheros para obtener listados de objetos Product, que meteremos en un listado 
     * con todos ellos para hacer la inserción masiva al final.
     *
     * @return boolean con valor true si se ha insertado todo correctamente o false en caso de algún error
     */
    private boolean persistProducts() {

        Type tipoListaProductos = new TypeToken<List<Product>>() {
        }.getType();
        List<Product> products = new ArrayList<Product>();
        int i = 1;
        boolean returnCode = true;
        // Stops after file NUMBER_OF_BULKS - 1 or at the first IOException, whichever comes first.
        while (i < NUMBER_OF_BULKS && returnCode) {

            String targetFile = "productos" + i + "de" + (NUMBER_OF_BULKS - 1) + ".zip";
            AssetManager assetManager = context.getAssets();

            try {
                // Abriendo el fichero
                InputStream zipOfProducts = assetManager.open(targetFile);

                // Extrayendo el contenido del fichero ZIP y leyendo el fichero JSON extraído
                byte[] zipContent = extractZipContentAndRead(i, zipOfProducts);

                // Parseando lista de productos
                getProductsList(products, tipoListaProductos, zipContent);
                // i advances only on success. On error, returnCode ends the loop, so a failing
                // file is not retried.
                i++;
            } catch (IOException ioex) {
                Log.e(LOG_TAG, "Error while unzipping and parsing the JSON file with products", ioex);
                returnCode = false;
            }
        }

        // Every file is parsed into one list before anything is inserted. A failure in any file
        // means no product is inserted.
        if (returnCode) {
            // Realizamos la inserción masiva de los datos
            persistBulkOfProducts(products);
        }

        return returnCode;
    }

    /**
     * Extraerá el fichero JSON y leerá en buffer el fichero extraído.
     *
     * @param pathIndex
     * @param zipOfProducts
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     */
    private byte[] extractZipContentAndRead(int pathIndex, InputStream zipOfProducts) throws IOException, FileNotFoundException {

        // The extracted file is read back by a fixed name, so the entry inside zip number i must
        // be named productos<i>de8.json.
        extractJsonFileFromZip(zipOfProducts);

        // Leer el fichero JSON con los productos
        InputStream jsonFile = new BufferedInputStream(new FileInputStream(context.getFilesDir() + "/productos" + pathIndex + "de" + (NUMBER_OF_BULKS - 1) + ".json"));
        // Crear un buffer de datos en memoria con los datos del fichero
        int jsonFileSize = jsonFile.available();
        byte[] jsonData = new byte[jsonFileSize];
        jsonFile.read(jsonData);
        jsonFile.close();
        return jsonData;
    }

    /**
     * Extraerá un fichero JSON desde utilizando un ZipInputStream a partir
     * del fichero InputStream pasado como argumento.
     *
     * @param inStream
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void extractJsonFileFromZip(InputStream inStream) throws IOException, FileNotFoundException {
        FileOutputStream out = null;
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inStream));
        ZipEntry zipEntry;
        byte data[] = new byte[BUFFER_SIZE];
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            // Each entry is written to the files directory under its own name, overwriting any
            // earlier copy. Only the entry named after the zip index is read back.
            out = new FileOutputStream(context.getFilesDir() + "/" + zipEntry.getName());
            int count;
            // Leer el fichero extraído en el Zip en el buffer data
            while ((count = zipInputStream.read(data)) != -1) {
                out.write(data, 0, count);
            }
            zipInputStream.closeEntry();
            out.close();
        }
        zipInputStream.close();
        // Both streams are closed here, so the asset stream passed in must not be used afterwards.
        inStream.close();
    }

    /**
     * Convierte el buffer de bytes obtenido del fichero JSON y lo convierte a un objeto Product.
     * El objeto que contiene la información es añadido a un listado, el cual se usará para la inserción masiva
     * al final de todas las conversiones.
     *
     * @param products            lista de productos
     * @param tipoListaProductos  tipo base()
     * @param encodedJsonProducts array de bytes con información de productos
     */
    private void getProductsList(List<Product> products, Type tipoListaProductos, byte[] encodedJsonProducts) {
        // Conversión del buffer a un objeto de la clase Java que se usará en el método 
        // de inserción masiva
        String bufferString = new String(encodedJsonProducts);
        // Each file must contain a JSON array of products. Gson fills Product fields by matching
        // names.
        List<Product> productsBulk = new Gson().fromJson(bufferString, tipoListaProductos);
        products.addAll(productsBulk);
    }

    /**
     * Insertará de manera masiva los datos de un listado de productos en la base local de datos.
     *
     * @param products listado de productos a insertar en base de datos
     */
    private void persistBulkOfProducts(List<Product> products) {

        // One transaction covers the whole list: if any insert throws, none of the rows are kept.
        this.writableDataBase.beginTransaction();

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(writableDataBase, FaceDatabaseContract.Product.TABLE_NAME);
        final int nidColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_NID);
        final int eanColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_EAN);
        final int nameColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_NAME);
        final int descriptionColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_DESCRIPTION);
        final int trademarkColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_TRADEMARK);
        final int companyColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_COMPANY);
        final int weightColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_WEIGHT);
        final int category1Column = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_CATEGORY_ONE);
        final int category2Column = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_CATEGORY_TWO);
        final int category3Column = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_CATEGORY_THREE);
        final int guaranteedColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_GUARANTEED);
        final int elsColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_ELS);
        final int activeColumn = ih.getColumnIndex(FaceDatabaseContract.Product.COLUMN_NAME_ACTIVE);

        try {
            for (Product product : products) {
                ih.prepareForInsert();

                ih.bind(nidColumn, product.getNid());
                ih.bind(eanColumn, product.getEan());
                ih.bind(nameColumn, product.getNode_title());
                ih.bind(descriptionColumn, product.getNombre_descripcion());
                // Como se trata de un campo opcional con valores NULL, hay que habilitar la operación
                if (product.getMarca() != null
                        && !product.getMarca().equals(context.getString(R.string.null_string))
                        && !product.getMarca().equals(context.getString(R.string.null_string).toUpperCase())) {
                    ih.bind(trademarkColumn, product.getMarca());
                } else {
                    // A null marca, or one equal to the null_string resource as written or in
                    // upper case, is stored as the no_trademark_data text instead.
                    ih.bind(trademarkColumn, context.getString(R.string.no_trademark_data));
                }
                ih.bind(companyColumn, product.getEmpresa());
                ih.bind(weightColumn, product.getGramaje());
                ih.bind(category1Column, product.getCategoriafabricante1());
                ih.bind(category2Column, product.getCategoriafabricante2());
                ih.bind(category3Column, product.getCategoriafabricante3());
                ih.bind(guaranteedColumn, product.isMarca_garantia());
                ih.bind(elsColumn, product.isEls());
                ih.bind(activeColumn, product.isListado_libro());
                ih.execute();

            }
            writableDataBase.setTransactionSuccessful();
        } finally {
            ih.close();
            writableDataBase.endTransaction();
            // The database is closed once the bulk insert ends, whether it succeeded or not.
            writableDataBase.close();
        }
    }
}
