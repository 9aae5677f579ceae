/* Stand-in for the native library mdisJNI_LgpkiVerifier (class LgpkiVerifier); its natives come with issue 15. */
#include "lgpki_core.h"
