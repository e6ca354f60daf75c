/*
 * Map from a store id to a path string; its put override only delegates to HashMap.
 */
package br.com.brivavel.nfce.loja;

import java.util.HashMap;

public class PathLojas extends HashMap<Integer, String> {

	private static final long serialVersionUID = 1L;

	@Override
	public String put(Integer idLoja, String path) {
		return super.put(idLoja, path);
	}

}
