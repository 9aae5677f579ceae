/* Stand-in for the native library mdisJNI_GeneralCert (class GeneralCert); its natives come with issue 13. */
#include "lgpki_core.h"
