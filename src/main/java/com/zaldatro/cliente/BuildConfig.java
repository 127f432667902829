package com.zaldatro.cliente;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mb.cliente.conguruexpresso";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appCanguruExpresso";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "8.3";
  public static final String URL_BASE = System.getProperty("zaldatro.url", "https://delivery-service.example");
  public static final String TRANSPORTADORA = "1351";
  public static final String ORIGEM = "NOVO_APP_ANDROID";
  public static final boolean desabilitarLoginFacebook = false;
  public static final boolean removerEnderecosOutrasCidades = false;
}
