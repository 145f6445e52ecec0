package com.brinerex.face.webservice.products;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.model.Product;
import com.brinerex.face.parser.JSONHttpResponseParser;
import com.brinerex.face.parser.ProductsParser;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;
import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns product web service responses into model objects or JSON arrays, wrapping failures in FC
 * exceptions.
 */
public class ProductsWebServiceFacade {

    private ProductsWebServiceCaller productsWebServiceCaller;

    /**
     * Constructor
     *
     * @param mandatoryWebServiceParameters
     */
    public ProductsWebServiceFacade(MandatoryWebServiceParameters mandatoryWebServiceParameters) {
        this.productsWebServiceCaller = new ProductsWebServiceCaller(new HttpWebServicesRequester(), mandatoryWebServiceParameters);
    }

    /**
     * Get All Products
     */
    public List<Product> getAllProducts() throws FCWebServiceException, FCException {
        try {

            String response = productsWebServiceCaller.getAllProducts();

            // parsing the web service response. If no JSONObject is found, an exception is thrown
            List<JSONObject> jsonProducts = JSONHttpResponseParser.getInstance().parseToArray(response.replace("\uFEFF", ""));

            // creating the Parser an parsing the array of products
            ProductsParser productsParser = new ProductsParser("getAllProducts", jsonProducts);

            // returning the products list
            return productsParser.parseProducts();

        } catch (JSONErrorObjectFoundException jsonObjectException) {
            // An error object returned by the service surfaces as FCWebServiceException, carrying
            // its message only.
            throw new FCWebServiceException(jsonObjectException.getMessage());
        } catch (Exception e) {
            // Every other failure, including network, date parsing and malformed JSON, is wrapped
            // here with its cause.
            throw new FCException("Error while getting all products", e);
        }
    }


    /**
     * Get Updated Products
     * @param offset
     * @param limit
     * @param timestamp
     */
    public JSONArray getUpdatedProducts(int offset, int limit, String timestamp) throws FCWebServiceException, FCException {
        try {

            String response = productsWebServiceCaller.getUpdatedProducts(offset,limit,timestamp);

            // parsing the cleaned response into a JSON array
            return new JSONArray(replaceStrangeCharacter(response));


        } catch (Exception e) {
            throw new FCException("Error while getting updated products", e);
        }
    }

    /**
     * &quot; becomes a single quote, so decoding adds no double quotes inside JSON strings. The
     * BOM character is removed wherever it appears.
     */
    public String replaceStrangeCharacter(String str) {
        String strFixed= str.replaceAll("&#039;", "'").replaceAll("&amp;", "&").replaceAll("&quot;", "'").replaceAll("\uFEFF", "");
        return strFixed;
    }

}
