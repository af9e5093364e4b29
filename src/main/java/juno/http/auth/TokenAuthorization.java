package juno.http.auth;

/** Authorization header made of a prefix (e.g. "Bearer ") and the provider's current token. */
public class TokenAuthorization implements Authorization
{
	public final String prefix;
	public final TokenProvider provider;

	public TokenAuthorization(String prefix, TokenProvider provider)
	{
		this.prefix = prefix;
		this.provider = provider;
	}

	@Override
	public String generateAuthHeader() throws Exception
	{
		return prefix + provider.retrieveOrRefreshToken().token;
	}
}
