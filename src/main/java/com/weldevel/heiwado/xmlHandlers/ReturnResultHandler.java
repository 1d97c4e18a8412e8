/*
 * Wraps getResponse's text in a new ResultOkVo on each call: the Result if there is one, otherwise
 * the error text.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ResultOkVo;

/**
 * Reads a Result reply (see ResponseHandler) into a ResultOkVo.
 */
public class ReturnResultHandler extends ResponseHandler {

	public ResultOkVo getResult() {
		ResultOkVo result = new ResultOkVo();
		result.setResult(getResponse());
		return result;
	}
}
