// SKELETON: compile-only placeholder; replace with the real class.
package com.baidu.mapapi;

public enum CoordType { BD09LL }
