/*
 * Caches the access token in memory and persists it as the whole content of a file, while the
 * refresh token is kept in memory only. retrieveOrRefreshToken loads the token, reading the file
 * on first use. When the token is missing or its exp has passed, it runs the refresh callback,
 * which must call setAccessToken, then reads the token again. Retrieve, get, set and clear
 * synchronize on the provider, so concurrent callers wait for a single refresh.
 */
package juno.http.auth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Keeps the access JWT in a file and asks for a new one when it is missing or expired. */
public class JwtTokenProvider implements TokenProvider
{
	public interface OnTokenRefresh
	{
		void onTokenRefresh(TokenProvider provider) throws Exception;
	}

	private final File storage;
	private final OnTokenRefresh onTokenRefresh;
	private String accessToken, refreshToken;

	public JwtTokenProvider(File storage, OnTokenRefresh onTokenRefresh)
	{
		this.storage = storage;
		this.onTokenRefresh = onTokenRefresh;
	}

	@Override
	public synchronized String getAccessToken() throws Exception
	{
		// The file is read only while no token is cached; an empty file, which is what
		// setAccessToken(null) writes, yields null.
		if (accessToken == null && storage.exists())
			accessToken = Files.readString(storage.toPath(), StandardCharsets.UTF_8).trim();
		return accessToken == null || accessToken.isEmpty() ? null : accessToken;
	}

	@Override
	public Token getAccessTokenObject() throws Exception
	{
		String token = getAccessToken();
		return token == null ? null : new JWT(token);
	}

	@Override
	public synchronized void setAccessToken(String accessToken) throws Exception
	{
		this.accessToken = accessToken;
		// Creates missing parent directories before the file is written.
		storage.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(storage.toPath(), accessToken == null ? "" : accessToken, StandardCharsets.UTF_8);
	}

	@Override
	public String getRefreshToken()
	{
		return refreshToken;
	}

	@Override
	public Token getRefreshTokenObject()
	{
		return refreshToken == null ? null : new Token(refreshToken);
	}

	@Override
	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

	@Override
	public synchronized void clearAuthTokens() throws Exception
	{
		accessToken = refreshToken = null;
		// Deleting the file keeps the next getAccessToken from reloading the old token.
		Files.deleteIfExists(storage.toPath());
	}

	@Override
	public synchronized Token retrieveOrRefreshToken() throws Exception
	{
		Token token = getAccessTokenObject();
		if (token == null || token.isExpired())
		{
			onTokenRefresh.onTokenRefresh(this);
			token = getAccessTokenObject();
			// A callback that stored no token ends in an IOException instead of a null result.
			if (token == null)
				throw new IOException("The token refresh gave no access token");
		}
		return token;
	}

	@Override
	public boolean isLoggedIn()
	{
		try
		{
			Token token = getAccessTokenObject();
			// Any failure while reading or parsing the token counts as not logged in.
			return token != null && !token.isExpired();
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
