package com.lanveria.entity.common;

/** A login or payment provider; each call answers Lua under the key it is given. */
public interface IThirdPartySdk {
	int login(String key);

	int Share(String key, String data);

	int pay(String key, String data);

	int friends(String key, String data);

	int logout(String key, String data);
}
