package juno.http.auth;

/**
 * The Interface TokenProvider.
 */
public interface TokenProvider
{
	/**
	 * Simple get the stored access token
	 * 
	 * @return The access token
	 * @throws Exception
	 *             the exception
	 */
	public String getAccessToken() throws Exception;

	/**
	 * Simple get the stored access token wrapped into a token object
	 * 
	 * @return The access token
	 * @throws Exception
	 *             the exception
	 */
	public Token getAccessTokenObject() throws Exception;

	/**
	 * Simple store
	 * 
	 * @param accessToken
	 * @throws Exception
	 *             the exception
	 */
	public void setAccessToken(String accessToken) throws Exception;

	/**
	 * Simple get the stored refresh token
	 * 
	 * @return the refresh token
	 * @throws Exception
	 *             the exception
	 */
	public String getRefreshToken() throws Exception;

	/**
	 * Simple get the stored refresh token wrapped into a token object
	 * 
	 * @return the refresh token
	 * @throws Exception
	 *             the exception
	 */
	public Token getRefreshTokenObject() throws Exception;

	/**
	 * Simple store.
	 * 
	 * @param refreshToken
	 *            the refresh token
	 * @throws Exception
	 *             the exception
	 */
	public void setRefreshToken(String refreshToken) throws Exception;

	/**
	 * Clear the stored Access and Refresh Tokens
	 * 
	 * @throws Exception
	 *             the exception
	 */
	void clearAuthTokens() throws Exception;

	/**
	 * RETRIEVE THE STORED TOKEN OR IF IT HAS EXPIRED REFRESH IT
	 *
	 * @return the valid access token if any
	 * @throws Exception
	 *             the exception
	 */
	public Token retrieveOrRefreshToken() throws Exception;

	public boolean isLoggedIn();

}
