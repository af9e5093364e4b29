package juno.http.auth;

import java.io.File;

/** JwtTokenProvider whose refresh callback returns the new JWT. */
public class JWTManager extends JwtTokenProvider
{
	public JWTManager(File storage, Token.OnAuth onAuth)
	{
		super(storage, provider -> provider.setAccessToken(onAuth.auth().token));
	}
}
