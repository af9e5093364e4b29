package juno.http.auth;

/** An opaque token string. */
public class Token
{
	public final String token;

	public Token(String token)
	{
		this.token = token;
	}

	public boolean isExpired()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return token;
	}

	/** Logs in and returns a new token. */
	public interface OnAuth
	{
		JWT auth() throws Exception;
	}
}
