/* Stand-in for libezwatch, the media engine that JNAApi loads through JNA: for now an empty
 * library, so that the JNA structures declared inside JNAApi can be built; the native stand-ins
 * issue fills it with the engine's functions. */
