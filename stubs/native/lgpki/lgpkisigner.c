/* Stand-in for the native library mdisJNI_LgpkiSigner (class LgpkiSigner); its natives come with issue 15. */
#include "lgpki_core.h"
