package juno.http.auth;

/**
 * The Interface Authorization. Extensible parser of Authorization headers.
 */
public interface Authorization
{

	/**
	 * FIND A PROPER VALUE FOR THE AUTHORIZATION HEADER
	 * 
	 * @return The value of the Authorization header, for example: Basic <b64 value>
	 * @throws Exception
	 */
	String generateAuthHeader() throws Exception;

}
