/*
 * Serializes ResponseVO with Jackson to check its JSON shape, covering per-key data, failure
 * codes, whole-value data with null fields left out, and the error raised when keyed data follows
 * whole data.
 */
package com.kt.midas.frw.vo;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ResponseVOTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	public void writesCodesAndDataByKeyOrWhole() throws Exception {
		// The data keys appear in the order they were added, id before n.
		assertEquals("{\"retcode\":\"OK\",\"retmsg\":\"SUCCESS\",\"data\":{\"id\":\"c1\",\"n\":1}}",
				mapper.writeValueAsString(ResponseVO.create().success().data("id", "c1").data("n", 1)));
		// fail sets both codes and leaves data as an empty object rather than omitting it.
		assertEquals("{\"retcode\":\"E1\",\"retmsg\":\"bad\",\"data\":{}}",
				mapper.writeValueAsString(ResponseVO.create().fail("E1", "bad")));
		// null 필드는 제외
		assertEquals("{\"data\":[\"a\"]}", mapper.writeValueAsString(ResponseVO.create().dataAll(Collections.singletonList("a"))));
	}

	/**
	 * Once dataAll has replaced the data with a single value, adding a keyed entry is expected to
	 * throw IllegalAccessError.
	 */
	@Test(expected = IllegalAccessError.class)
	public void refusesDataAfterDataAll() {
		ResponseVO.create().dataAll("x").data("id", "c1");
	}
}
