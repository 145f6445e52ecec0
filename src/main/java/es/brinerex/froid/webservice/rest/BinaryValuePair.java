package es.brinerex.froid.webservice.rest;

/**
 * Class to handle binary data into the requests using {@link HttpWebServicesRequester}
 */
public class BinaryValuePair {
	private final String name;
	/**
	 * The array is stored and returned exactly as passed, so later changes to it by the caller
	 * show up in the request body.
	 */
	private final byte[] value;
	private final String fileName;
		
	/**
	 * @param name
	 * 		the parameter name
	 * @param fileName
	 * 		the filename of the binary.
	 * @param value
	 * 		the bytes with the binary data
	 */
	public BinaryValuePair(final String name, final String fileName, 
			final byte[] value) {
		this.name = name;
		this.value = value;
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getValue() {
		return value;
	}

}
