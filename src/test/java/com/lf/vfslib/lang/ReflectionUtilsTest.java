package com.lf.vfslib.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReflectionUtilsTest {

	@Test
	void reflectionAsVFSLibUsesIt() {
		Object list = ReflectionUtils.newInstance("java.util.ArrayList", new String[] {"java.util.Collection"}, List.of("a"));
		assertEquals(List.of("a"), list);
		assertEquals(Boolean.TRUE, ReflectionUtils.invoke(list, "add", new String[] {"java.lang.Object"}, "b"));
		assertEquals(2, ReflectionUtils.invoke(list, "size", new String[] {}));
		assertEquals(new File("x"), ReflectionUtils.newInstance("java.io.File", new String[] {"java.lang.String"}, "x"));
		assertEquals("7", ReflectionUtils.invokeStatic("java.lang.String", "valueOf", new String[] {"java.lang.Object"}, 7));
		assertEquals(Integer.MAX_VALUE, ReflectionUtils.getStaticField("java.lang.Integer", "MAX_VALUE"));
		Object secrets = ReflectionUtils.invokeStatic("com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets", "load",
				new String[] {"com.google.api.client.json.JsonFactory", "java.io.Reader"},
				com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), new StringReader("{\"installed\":{\"client_id\":\"id\"}}"));
		assertEquals("id", ((com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets) secrets).getDetails().getClientId());
	}

	@Test
	void missingClassOrMemberGivesNull() {
		assertNull(ReflectionUtils.newInstance("no.such.Class", new String[] {}));
		assertNull(ReflectionUtils.newInstance("java.io.File", new String[] {"no.such.Type"}, "x"));
		assertNull(ReflectionUtils.invokeStatic("no.such.Class", "run", new String[] {}));
		assertNull(ReflectionUtils.invoke("text", "noSuchMethod", new String[] {}));
		assertNull(ReflectionUtils.getStaticField("java.lang.Integer", "NO_SUCH_FIELD"));
	}
}
