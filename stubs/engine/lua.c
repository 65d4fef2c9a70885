/* Stand-in for the engine's liblua: empty. AppActivity loads it before liblanveria20. */
void lanveria_lua_stub(void) {}
