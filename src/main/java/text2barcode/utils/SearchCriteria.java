/*
 * Parses a search query into required and excluded term groups and tests file names against them.
 * Tokens split on spaces except inside double quotes. A leading hyphen marks an exclusion, and the
 * word OR joins the next term to the current group of the same kind. A name matches when it
 * contains no excluded term and at least one term of every required group, comparing lowercase
 * substrings. main runs sample queries against zip entry names.
 */
package text2barcode.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import juno.util.Pair;

import zaldetra.utils.ZipUtil;

public class SearchCriteria {
	private static final Map<String, SearchCriteria> cache = new HashMap<>();
	/**
	 * ('A' OR 'B') AND 'C' => { { A, B }, { C } }
	 */
	private final List<List<String>> requiredGroups = new ArrayList<>();

	/**
	 * -'A' OR -'B' -'C' => { { A, B }, { C } }; any term of any group excludes
	 */
	private final List<List<String>> excludedGroups = new ArrayList<>();

	private final String query;

	public SearchCriteria(String query) {
		this.query = query;
		parseQuery(query);
	}

	/**
	 * One instance is kept per query string in a static map with no removal, so callers of the
	 * same query share the lists the getters return.
	 */
	public static SearchCriteria get(String query) {
		SearchCriteria instance = cache.get(query);
		if(instance == null) {
			instance = new SearchCriteria(query);
			cache.put(query, instance);
		}
		return instance;
	}
	
	/**
	 * Trace: ".pdf OR .gif -Delivery" gives required {{.pdf, .gif}} and excluded {{delivery}}. OR
	 * only joins a term to a non-empty group of its own kind, so in "A OR -B" the b starts a new
	 * excluded group; both flags reset after each term.
	 */
	private void parseQuery(String query) {
		List<String> tokens = tokenize(query);

		List<String> currentRequiredGroup = new ArrayList<>();
		List<String> currentExcludedGroup = new ArrayList<>();

		boolean isOrCondition = false;
		boolean isExclusion = false;

		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			// The comparison ignores case, so a lowercase "or" in a query is also taken as the
			// operator, never as a term.
			if (token.equalsIgnoreCase("OR")) {
				isOrCondition = true;
				continue;
			}
			// This continue runs before the flags are reset, so a pending OR still applies to the
			// next term.
			if (token.equals("-")) {
				continue; // a lone hyphen excludes no term
			}

			if (token.startsWith("-")) {
				isExclusion = true;
				token = token.substring(1).toLowerCase();
			} else {
				token = token.toLowerCase();
			}

			if (isExclusion) {
				if (isOrCondition && !currentExcludedGroup.isEmpty()) {
					currentExcludedGroup.add(token);
				} else {
					if (!currentExcludedGroup.isEmpty()) {
						excludedGroups.add(new ArrayList<>(currentExcludedGroup));
						currentExcludedGroup.clear();
					}
					currentExcludedGroup.add(token);
				}
			} else {
				if (isOrCondition && !currentRequiredGroup.isEmpty()) {
					currentRequiredGroup.add(token);
				} else {
					if (!currentRequiredGroup.isEmpty()) {
						requiredGroups.add(new ArrayList<>(currentRequiredGroup));
						currentRequiredGroup.clear();
					}
					currentRequiredGroup.add(token);
				}
			}

			isOrCondition = false;
			isExclusion = false;
		}

		if (!currentRequiredGroup.isEmpty()) {
			requiredGroups.add(new ArrayList<>(currentRequiredGroup));
		}

		if (!currentExcludedGroup.isEmpty()) {
			excludedGroups.add(new ArrayList<>(currentExcludedGroup));
		}
	}

	/**
	 * A quote toggles quoted mode without flushing text before it, and a closing quote ends the
	 * token, so -"Click and Collect" becomes the single token "-Click and Collect". Empty quotes
	 * and repeated spaces add nothing; an unclosed quote keeps the rest as one token.
	 */
	private List<String> tokenize(String query) {
		List<String> tokens = new ArrayList<>();
		StringBuilder currentToken = new StringBuilder();
		boolean inQuotes = false;

		for (char c : query.toCharArray()) {
			if (c == '"') {
				inQuotes = !inQuotes;
				if (!inQuotes && currentToken.length() > 0) {
					tokens.add(currentToken.toString());
					currentToken.setLength(0);
				}
			} else if (c == ' ' && !inQuotes) {
				if (currentToken.length() > 0) {
					tokens.add(currentToken.toString());
					currentToken.setLength(0);
				}
			} else {
				currentToken.append(c);
			}
		}
		if (currentToken.length() > 0) {
			tokens.add(currentToken.toString());
		}
		return tokens;
	}

	/**
	 * With no groups at all, as for an empty query, allMatch over nothing is true, so every name
	 * matches.
	 */
	public boolean matches(String fileName) {
		String lowerCaseName = fileName.toLowerCase();

		boolean containsExcluded = excludedGroups.stream().anyMatch(group -> group.stream().anyMatch(lowerCaseName::contains)); // Si contiene algún término de cualquier grupo excluido
		if(containsExcluded) {
			return false;
		}

		boolean matchesAllRequiredGroups = requiredGroups.stream().allMatch(group -> group.stream().anyMatch(lowerCaseName::contains)); // Debe coincidir al menos con un término de cada grupo requerido
		return matchesAllRequiredGroups;
	}

	public List<List<String>> getRequiredGroups() {
		return requiredGroups;
	}

	public List<List<String>> getExcludedGroups() {
		return excludedGroups;
	}

	public String getQuery() {
		return query;
	}


	/**
	 * Sample paths are relative to the working directory; each zip entry name that matches is
	 * printed with "[OK]".
	 */
	public static void main(String[] args) throws IOException {
		Pair<String, String>[] requests = new Pair[] {
			new Pair<String, String>("90587179 .pdf -Delivery OR -\"Click and Collect\"", "samples\\Tienda Ejemplo\\v2\\etiquetasOrders (78).zip"),
			new Pair<String, String>("-Delivery -\"0060040635\"", "samples\\Tienda Ejemplo\\v2\\etiquetasOrders (78).zip"),
			new Pair<String, String>(".pdf OR .gif -Delivery OR -\"Click and Collect\"", "samples\\Tienda Ejemplo\\v2\\etiquetasOrders (78).zip"),
			new Pair<String, String>("\"Click and Collect\"", "samples\\Tienda Ejemplo\\v2\\etiquetasOrders (78).zip"),
			new Pair<String, String>("\"etiqueta de envio\"", "samples\\Ejemplos Mercado Libre\\Etiqueta MercadoEnvios 4x8.zip"),
		};

		for(Pair<String, String> request: requests) {
			SearchCriteria criteria = SearchCriteria.get(request.getFirst());

			System.out.println("Query: " + criteria.getQuery());
			System.out.println("Required Groups: " + criteria.getRequiredGroups());
			System.out.println("Excluded Groups: " + criteria.getExcludedGroups());

			File zip = new File(request.getSecond());

			List<String> zipEntryNames = ZipUtil.unzipNames(zip);

			for(String zipEntryName: zipEntryNames) {
				if (criteria.matches(zipEntryName)) {
					System.out.print("[OK] ");
				} else {
					System.out.print("     ");
				}
				System.out.println(zipEntryName);
			}

			System.out.println("-------------------------------------------------------\n");
		}

	}


}
