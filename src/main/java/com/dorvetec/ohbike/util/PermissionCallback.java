/*
 * Receives the outcome of a permission request, identified by its request code.
 */
package com.dorvetec.ohbike.util;

import java.util.ArrayList;

public interface PermissionCallback {
  void onGrantedFailed(int requestCode, ArrayList<String> failedPermissions);
  void onGrantedSuccessful(int requestCode);
}
