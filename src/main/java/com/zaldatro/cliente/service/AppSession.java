/*
 * Keeps the logged-in user's session in static fields and saves them to a private
 * SharedPreferences file named by CODIGO_CLASSE. carregarSessaoSalvaEmDisco reads every key into
 * the fields, armazenarSessaoEmDisco writes them all back in one commit, and limparDadosSessao
 * erases the file. The fields are global state that every caller reads and changes directly. Each
 * method opens the preferences again before use, so any of them may be called first. The Boolean
 * flags must be loaded or set before they are stored.
 */
package com.zaldatro.cliente.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppSession {

    /**
     * Name of the preferences file that all three methods open, so changing it makes a previously
     * saved session unreachable.
     */
    private static final String CODIGO_CLASSE = "HomeActivity";

    /**
     * Storage keys; load and store must use the same key for a field, or the saved value comes
     * back as the load default.
     */
    public static final String PROPERTY_USUARIO_ID = "id";
    public static final String PROPERTY_USUARIO_SENHA = "senha";

    public static final String PROPERTY_TRANSPORTADORA = "transportadora";

    public static final String PROPERTY_CIDADE_NOME = "nomeCidade";
    public static final String PROPERTY_CIDADE_IDENTIFICADOR = "identificadorCidade";

    public static final String PROPERTY_CIDADE_FIXA_NOME = "cidadeFixaNome";
    public static final String PROPERTY_CIDADE_FIXA_IDENTIFICADOR = "cidadeFixaIdentificador";

    public static final String PROPERTY_PAGAMENTO_FATURADO = "pagamentoFaturado";
    public static final String PROPERTY_PAGAMENTO_CARTAO = "pagamentoCartao";
    public static final String PROPERTY_PAGAMENTO_DINHEIRO = "pagamentoDinheiro";
    public static final String PROPERTY_PAGAMENTO_MAQUINA_CARTAO = "pagamentoMaquinaCartao";

    public static final String PROPERTY_SERVICO_ZALDATRO = "servicoZaldatro";
    public static final String PROPERTY_SERVICO_MOTOTAXI = "servicoMototaxi";
    public static final String PROPERTY_SERVICO_CONCIERGE = "servicoConcierge";
    public static final String PROPERTY_SERVICO_BICICLETA = "servicoBicicleta";
    public static final String PROPERTY_SERVICO_CARRO = "servicoCarro";
    public static final String PROPERTY_SERVICO_VAN = "servicoVan";
    public static final String PROPERTY_SERVICO_CAMINHAO = "servicoCaminhao";


    /**
     * Reassigned by every method, so it always points at the last file opened.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * These String fields are null until loaded or assigned, and load as null when their key was
     * never saved; storing a null through putString removes the key.
     */
    public static String usuarioId, usuarioSenha;

    public static String transportadora;

    public static String cidadeNome, cidadeIdentificador;
    public static String cidadeFixaNome, cidadeFixaIdentificador;

    /**
     * Boxed Booleans are null until carregarSessaoSalvaEmDisco runs; armazenarSessaoEmDisco
     * unboxes them, so a null flag there throws NullPointerException.
     */
    public static Boolean pagamentoFaturado, pagamentoCartao, pagamentoDinheiro, pagamentoMaquinaCartao;
    public static Boolean servicoZaldatro, servicoMototaxi, servicoConcierge, servicoBicicleta, servicoCarro, servicoVan, servicoCaminhao;

    public AppSession() {
    }

    public static void carregarSessaoSalvaEmDisco(final Context context) {
        sharedPreferences = context.getSharedPreferences(CODIGO_CLASSE, Context.MODE_PRIVATE);

        usuarioId = sharedPreferences.getString(PROPERTY_USUARIO_ID, null);
        usuarioSenha = sharedPreferences.getString(PROPERTY_USUARIO_SENHA, null);

        transportadora = sharedPreferences.getString(PROPERTY_TRANSPORTADORA, null);

        cidadeNome = sharedPreferences.getString(PROPERTY_CIDADE_NOME, null);
        cidadeIdentificador = sharedPreferences.getString(PROPERTY_CIDADE_IDENTIFICADOR, null);

        cidadeFixaNome = sharedPreferences.getString(PROPERTY_CIDADE_FIXA_NOME, null);
        cidadeFixaIdentificador = sharedPreferences.getString(PROPERTY_CIDADE_FIXA_IDENTIFICADOR, null);

        // The Zaldatro service defaults to true and every other service and payment flag to false,
        // so with nothing saved only that service is enabled.
        servicoZaldatro = sharedPreferences.getBoolean(PROPERTY_SERVICO_ZALDATRO, true);
        servicoMototaxi = sharedPreferences.getBoolean(PROPERTY_SERVICO_MOTOTAXI, false);
        servicoConcierge = sharedPreferences.getBoolean(PROPERTY_SERVICO_CONCIERGE, false);
        servicoBicicleta = sharedPreferences.getBoolean(PROPERTY_SERVICO_BICICLETA, false);
        servicoCarro = sharedPreferences.getBoolean(PROPERTY_SERVICO_CARRO, false);
        servicoVan = sharedPreferences.getBoolean(PROPERTY_SERVICO_VAN, false);
        servicoCaminhao = sharedPreferences.getBoolean(PROPERTY_SERVICO_CAMINHAO, false);

        pagamentoFaturado = sharedPreferences.getBoolean(PROPERTY_PAGAMENTO_FATURADO, false);
        pagamentoCartao = sharedPreferences.getBoolean(PROPERTY_PAGAMENTO_CARTAO, false);
        pagamentoDinheiro = sharedPreferences.getBoolean(PROPERTY_PAGAMENTO_DINHEIRO, false);
        pagamentoMaquinaCartao = sharedPreferences.getBoolean(PROPERTY_PAGAMENTO_MAQUINA_CARTAO, false);

    }


    /**
     * clear() removes every key in the file, and commit() writes synchronously on the calling
     * thread; the static fields keep their values until the next load or assignment.
     */
    public static void limparDadosSessao(final Activity activity) {
        sharedPreferences = activity.getSharedPreferences(CODIGO_CLASSE, Context.MODE_PRIVATE);

        sharedPreferences.edit().clear().commit();
    }


    /**
     * All values go into one editor and land with a single commit, so the file is replaced as a
     * whole and the call blocks until the write finishes.
     */
    public static void armazenarSessaoEmDisco(final Activity activity) {
        sharedPreferences = activity.getSharedPreferences(CODIGO_CLASSE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PROPERTY_USUARIO_ID, usuarioId);
        editor.putString(PROPERTY_USUARIO_SENHA, usuarioSenha);

        editor.putString(PROPERTY_TRANSPORTADORA, transportadora);

        editor.putString(PROPERTY_CIDADE_NOME, cidadeNome);
        editor.putString(PROPERTY_CIDADE_IDENTIFICADOR, cidadeIdentificador);

        editor.putString(PROPERTY_CIDADE_FIXA_NOME, cidadeFixaNome);
        editor.putString(PROPERTY_CIDADE_FIXA_IDENTIFICADOR, cidadeFixaIdentificador);

        editor.putBoolean(PROPERTY_SERVICO_ZALDATRO, servicoZaldatro);
        editor.putBoolean(PROPERTY_SERVICO_MOTOTAXI, servicoMototaxi);
        editor.putBoolean(PROPERTY_SERVICO_CONCIERGE, servicoConcierge);
        editor.putBoolean(PROPERTY_SERVICO_BICICLETA, servicoBicicleta);
        editor.putBoolean(PROPERTY_SERVICO_CARRO, servicoCarro);
        editor.putBoolean(PROPERTY_SERVICO_VAN, servicoVan);
        editor.putBoolean(PROPERTY_SERVICO_CAMINHAO, servicoCaminhao);

        editor.putBoolean(PROPERTY_PAGAMENTO_FATURADO, pagamentoFaturado);
        editor.putBoolean(PROPERTY_PAGAMENTO_CARTAO, pagamentoCartao);
        editor.putBoolean(PROPERTY_PAGAMENTO_DINHEIRO, pagamentoDinheiro);
        editor.putBoolean(PROPERTY_PAGAMENTO_MAQUINA_CARTAO, pagamentoMaquinaCartao);

        editor.commit();
    }

}
