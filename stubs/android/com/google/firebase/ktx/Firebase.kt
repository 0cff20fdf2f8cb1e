// Stand-in for Firebase KTX's Firebase object, the receiver of the KTX extension properties.
package com.google.firebase.ktx

object Firebase
