// Stand-in for the Umeng share SDK: the share board entry, used only as a parameter type.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
