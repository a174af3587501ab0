/*
 * Holds the charset the cloud storage classes share; it cannot be instantiated.
 */
package com.valvizo.SexyAppFramework.cloud;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class CloudStorageConstants
{
	static final Charset UTF8 = StandardCharsets.UTF_8;

	private CloudStorageConstants()
	{
	}
}
