/* Stand-in for Umeng's update SDK: an update found by a check (never, here). */
package com.umeng.update;

public class UpdateResponse {
}
