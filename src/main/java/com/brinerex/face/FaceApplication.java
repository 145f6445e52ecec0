/*
 * Application class for the app; inherits FroidApplication with nothing added.
 */
package com.brinerex.face;

import es.brinerex.froid.FroidApplication;

public class FaceApplication extends FroidApplication
{

}
