package com.dorvetec.ohbike.util;

/**
 * Parallel arrays: index i in each array describes the same permission.
 */
public class PermissionRequest {
    //应用权限管理
    public int[] appOps;
    //权限flag
    public String[] permissionKeys;
    //system 权限
    public String[] permissions;
    //请求code
    public int requestCode;
}
