/* Stand-in for libFormatConversion, which the SDK's NativeAPI only loads by name: an empty library. */
