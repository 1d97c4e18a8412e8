/*
 * Adds the follower count to the inherited result text.
 */
package com.weldevel.heiwado.vo;

/**
 * Whether the member follows (or praised) a thing: result Y or N, and the follower count.
 */
public class Follow extends ResultOkVo {
	/**
	 * Kept as text, so parse it before any arithmetic.
	 */
	private String countOfFollow;

	public String getCountOfFollow() {
		return countOfFollow;
	}
	public void setCountOfFollow(String countOfFollow) {
		this.countOfFollow = countOfFollow;
	}
}
