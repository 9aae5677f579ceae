/* Stand-in for the native library mdisJNI_LgpkiStore (class LgpkiStore); its natives come with issue 14. */
#include "lgpki_core.h"
