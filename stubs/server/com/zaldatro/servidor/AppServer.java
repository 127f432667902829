// Stand-in for the app's server: the JSON API under /apiV1/ that service/JsonWebService posts forms to,
// holding accounts, sessions, orders, cards, cost centres and ratings in memory and the carrier data in a file.
package com.zaldatro.servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {

    private static final ZoneId ZONA = ZoneId.of("America/Sao_Paulo");
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            HORA = DateTimeFormatter.ofPattern("HH:mm"), DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"),
            AGENDA = DateTimeFormatter.ofPattern("dd/MM/yyyy-HH:mm"), FOTO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] STATUS = {"", "Aguardando", "Confirmado", "Em andamento", "Finalizado"};
    private static final int PAGINA = 10;

    static class Falha extends RuntimeException {
        Falha(String msg) { super(msg); }
    }

    static class Conta {
        String email, senha, senhaFacebook, nome, fone, tipo, empresa, cnpj, cidade, transportadora, facebookUserId, deviceId;
        List<JsonObject> cartoes = new ArrayList<>(), centros = new ArrayList<>();
    }

    static class Local {
        JsonObject endereco;
        LocalDateTime chegada, conclusao, assinatura;
        String caminho, responsavel;
        JsonArray extras = new JsonArray();
    }

    static class Pedido {
        long id;
        String dono, transportadora, depoimento, centroCusto;
        Map<String, String> p;
        List<Local> locais;
        JsonObject orcamento, cartao, zaldatro = new JsonObject();
        LocalDateTime criado, alocado;
        int status = 1;
        boolean cancelado;
    }

    private final JsonObject dados;
    private final Map<String, Conta> contas = new LinkedHashMap<>();
    private final Map<String, String> sessoes = new HashMap<>(), emails = new HashMap<>();
    private final Map<Long, Pedido> pedidos = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long ultimoPedido, ultimoCartao, ultimoCentro;
    private HttpServer http;

    public AppServer(String dataPath) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataPath), UTF_8)) {
            dados = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : dados.getAsJsonArray("contas")) {
            Conta c = new Gson().fromJson(e, Conta.class);
            contas.put(c.email, c);
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/apiV1/", this::tratar);
        http.createContext("/logo/", this::logo);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(args.length > 1 ? args[1] : "stubs/server/dados.json");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.port());
    }

    // ---- API for tests: moves an order along as the courier's side would ----

    public synchronized void atribuirEntregador(long pedido, String nome, String telefone, String urlFoto, double latitude, double longitude) {
        Pedido o = pedido(pedido);
        o.zaldatro.addProperty("nome", nome);
        o.zaldatro.addProperty("telefone", telefone);
        o.zaldatro.addProperty("urlFoto", urlFoto);
        o.zaldatro.addProperty("latitude", latitude);
        o.zaldatro.addProperty("longitude", longitude);
        if (o.alocado == null) o.alocado = agora();
        o.status = Math.max(o.status, 2);
    }

    public synchronized void registrarChegada(long pedido, int local, LocalDateTime quando) {
        Pedido o = pedido(pedido);
        o.locais.get(local).chegada = quando;
        o.status = Math.max(o.status, 3);
    }

    public synchronized void registrarConclusao(long pedido, int local, LocalDateTime quando) {
        Pedido o = pedido(pedido);
        o.locais.get(local).conclusao = quando;
        o.status = o.locais.stream().allMatch(l -> l.conclusao != null) ? 4 : Math.max(o.status, 3);
    }

    public synchronized void adicionarFoto(long pedido, int local, String caminhoArquivo, LocalDateTime quando) {
        JsonObject foto = new JsonObject();
        foto.addProperty("caminhoArquivo", caminhoArquivo);
        foto.addProperty("data", quando.format(FOTO));
        pedido(pedido).locais.get(local).extras.add(foto);
    }

    public synchronized void registrarAssinatura(long pedido, int local, String caminho, String responsavel, LocalDateTime quando) {
        Local l = pedido(pedido).locais.get(local);
        l.caminho = caminho;
        l.responsavel = responsavel;
        l.assinatura = quando;
    }

    public synchronized void definirStatus(long pedido, int status) {
        if (status < 1 || status > 4) throw new IllegalArgumentException("status " + status);
        pedido(pedido).status = status;
    }

    public synchronized String deviceId(String email) { return contas.get(email).deviceId; }

    public synchronized String ultimoEmail(String email) { return emails.get(email); }

    public synchronized List<String> avaliacao(long pedido) { return Arrays.asList(pedido(pedido).p.get("depoimentoStatus"), pedido(pedido).depoimento); }

    private Pedido pedido(long id) {
        Pedido o = pedidos.get(id);
        if (o == null) throw new IllegalArgumentException("pedido " + id);
        return o;
    }

    // ---- HTTP ----

    private synchronized void tratar(HttpExchange ex) throws IOException {
        String metodo = ex.getRequestURI().getPath().substring("/apiV1/".length());
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String chave = metodo.equals("buscarRotaEntreLocais") || metodo.equals("facebookLogin") ? "status" : "success";
        JsonObject r;
        try {
            r = chamar(metodo, p, contas.get(sessoes.get(sessao(ex))), ex);
            r.addProperty(chave, true);
        } catch (RuntimeException e) {
            r = new JsonObject();
            r.addProperty(chave, false);
            r.addProperty("msg", e instanceof Falha ? e.getMessage() : "Requisição inválida");
        }
        responder(ex, "application/json; charset=UTF-8", r.toString().getBytes(UTF_8));
    }

    private void logo(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
        BufferedImage img = new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(transportadora(id).get("corLogo").getAsString()));
        g.fillOval(0, 0, 150, 150);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        responder(ex, "image/png", b.toByteArray());
    }

    private static void responder(HttpExchange ex, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, corpo.length);
        ex.getResponseBody().write(corpo);
        ex.close();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(par.substring(0, i), UTF_8), URLDecoder.decode(par.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static String sessao(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";"))
                if (c.trim().startsWith("SESSAO=")) return c.trim().substring(7);
        return null;
    }

    private JsonObject chamar(String metodo, Map<String, String> p, Conta c, HttpExchange ex) {
        JsonObject r = new JsonObject();
        switch (metodo) {
            case "login": return login(p, ex);
            case "cadastrar": return cadastrar(p);
            case "esqueciMinhaSenha": {
                Conta x = contas.get(req(p, "email").trim().toLowerCase());
                if (x == null) throw new Falha("E-mail não cadastrado");
                x.senha = token().substring(0, 8);
                emails.put(x.email, "Sua nova senha é " + x.senha);
                return r;
            }
            case "facebookLogin": {
                req(p, "accessToken");
                String uid = req(p, "userId");
                Conta x = contas.values().stream().filter(k -> uid.equals(k.facebookUserId)).findFirst()
                        .orElseThrow(() -> new Falha("Nenhuma conta vinculada a este usuário do Facebook"));
                x.senhaFacebook = token();
                r.addProperty("username", x.email);
                r.addProperty("password", x.senhaFacebook);
                return r;
            }
            case "carregarPredefinicoesApp": {
                JsonObject t = transportadora(p.get("transportadora"));
                for (String k : new String[] {"cidadeFixa", "opcoesHabilitadas", "formasPagamentoHabilitadas"}) r.add(k, t.get(k));
                r.addProperty("urlLogo", "http://" + ex.getRequestHeaders().getFirst("Host") + t.get("urlLogo").getAsString());
                return r;
            }
            case "validarCodigoTransportadora": {
                String codigo = req(p, "codigo").trim();
                for (Map.Entry<String, JsonElement> e : dados.getAsJsonObject("transportadoras").entrySet())
                    if (e.getValue().getAsJsonObject().get("codigo").getAsString().equalsIgnoreCase(codigo)) {
                        r.addProperty("idTransportadora", e.getKey());
                        return r;
                    }
                throw new Falha("Código de transportadora inválido");
            }
            case "listarCidadesDisponiveis":
                r.add("cidades", transportadora(p.get("transportadora")).get("cidades"));
                return r;
            case "buscarCep": {
                String cep = req(p, "cep").replaceAll("\\D", "");
                JsonObject e = dados.getAsJsonObject("ceps").getAsJsonObject(cep);
                if (e == null) throw new Falha("CEP não encontrado");
                JsonObject local = new JsonObject();
                for (String k : new String[] {"rua", "latitude", "longitude"}) local.add(k, e.get(k));
                r.add("local", local);
                r.add("cidade", e.get("cidade"));
                r.add("uf", e.get("uf"));
                return r;
            }
            case "orcamento": return orcar(p, transportadora(p.get("transportadora")), locais(p));
            case "validarVoucher":
                voucher(transportadora(p.get("transportadora")), req(p, "voucher"), Integer.parseInt(req(p, "qtdPontos").trim()));
                return r;
            case "buscarRotaEntreLocais": {
                double[] a = {num(p, "origemLatitude"), num(p, "origemLongitude")}, b = {num(p, "destinoLatitude"), num(p, "destinoLongitude")};
                if (Math.abs(a[0]) > 90 || Math.abs(b[0]) > 90 || Math.abs(a[1]) > 180 || Math.abs(b[1]) > 180)
                    throw new Falha("Coordenadas inválidas");
                int n = Math.max(1, Math.min(100, (int) Math.ceil(km(a[0], a[1], b[0], b[1]) / 0.2)));
                StringBuilder s = new StringBuilder();
                long lat0 = 0, lng0 = 0;
                for (int i = 0; i <= n; i++) {
                    long lat = Math.round((a[0] + (b[0] - a[0]) * i / n) * 1e5), lng = Math.round((a[1] + (b[1] - a[1]) * i / n) * 1e5);
                    codificar(s, lat - lat0);
                    codificar(s, lng - lng0);
                    lat0 = lat;
                    lng0 = lng;
                }
                r.addProperty("overviewPolyline", s.toString());
                return r;
            }
        }
        if (c == null) throw new Falha("Sessão expirada, efetue login novamente");
        switch (metodo) {
            case "saveDeviceID": c.deviceId = req(p, "deviceId"); return r;
            case "confirmarPedido": return confirmar(p, c);
            case "listarPedidos": {
                int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
                List<Pedido> meus = new ArrayList<>();
                for (Pedido o : pedidos.values()) if (o.dono.equals(c.email)) meus.add(o);
                Collections.reverse(meus);
                JsonArray a = new JsonArray();
                for (Pedido o : meus.subList(Math.min(offset, meus.size()), Math.min(offset + PAGINA, meus.size()))) {
                    JsonObject e = new JsonObject();
                    e.addProperty("id", o.id);
                    e.addProperty("dataFormatada", o.criado.format(DATA));
                    e.addProperty("horaFormatada", o.criado.format(HORA));
                    e.add("valor", o.orcamento.get("valor"));
                    e.add("status", status(o));
                    e.addProperty("cancelado", o.cancelado);
                    a.add(e);
                }
                r.add("pedidos", a);
                r.addProperty("hasMore", offset + PAGINA < meus.size());
                return r;
            }
            case "detalhesPedido": return detalhes(pedido(req(p, "entrega"), c));
            case "alterarPedido": {
                Pedido o = pedido(req(p, "entrega"), c);
                if (!"CANCELAR".equals(p.get("tipo"))) throw new Falha("Alteração não suportada");
                if (o.cancelado) throw new Falha("O pedido já está cancelado");
                if (o.status != 1) throw new Falha("O pedido já tem entregador e não pode ser cancelado");
                o.cancelado = true;
                return r;
            }
            case "adicionarDepoimento": {
                Pedido o = pedido(req(p, "id"), c);
                if (!List.of("S", "E", "G").contains(p.get("status"))) throw new Falha("Avaliação inválida");
                if (o.status != 4 || o.cancelado) throw new Falha("Só pedidos finalizados podem ser avaliados");
                if (o.depoimento != null) throw new Falha("Este pedido já foi avaliado");
                o.p.put("depoimentoStatus", p.get("status"));
                o.depoimento = p.getOrDefault("text", "");
                return r;
            }
            case "listarCartoesCliente": {
                JsonArray a = new JsonArray();
                for (JsonObject k : c.cartoes) {
                    JsonObject e = new JsonObject();
                    e.add("id", k.get("id"));
                    e.add("descricao", k.get("descricao"));
                    a.add(e);
                }
                r.add("cartoes", a);
                return r;
            }
            case "listarFavoritosCliente": {
                String filtro = p.getOrDefault("filtro", "").trim().toLowerCase();
                Map<String, JsonObject> fav = new LinkedHashMap<>();
                for (Pedido o : pedidos.values()) {
                    if (!o.dono.equals(c.email)) continue;
                    for (Local l : o.locais) {
                        JsonObject e = l.endereco.deepCopy();
                        String chave = (texto(e, "rua") + "|" + texto(e, "numero") + "|" + texto(e, "complemento")).toLowerCase();
                        if (!(chave + "|" + texto(e, "responsavelNome").toLowerCase()).contains(filtro)) continue;
                        JsonObject antes = fav.get(chave);
                        e.addProperty("qtd", antes == null ? 1 : antes.get("qtd").getAsInt() + 1);
                        fav.put(chave, e);
                    }
                }
                List<JsonObject> lista = new ArrayList<>(fav.values());
                lista.sort((x, y) -> y.get("qtd").getAsInt() - x.get("qtd").getAsInt());
                JsonArray a = new JsonArray();
                lista.forEach(a::add);
                r.add("favoritos", a);
                return r;
            }
            case "adicionarCentroCustos": {
                if (!"C".equals(c.tipo)) throw new Falha("Centros de custos são só para contas de empresa");
                String descricao = req(p, "descricao").trim();
                for (JsonObject k : c.centros)
                    if (k.get("descricao").getAsString().equalsIgnoreCase(descricao)) throw new Falha("Centro de custos já cadastrado");
                JsonObject k = new JsonObject();
                k.addProperty("id", ++ultimoCentro);
                k.addProperty("descricao", descricao);
                c.centros.add(k);
                return r;
            }
            case "listarCentroCustosCliente": {
                JsonArray a = new JsonArray();
                c.centros.forEach(a::add);
                r.add("centroCustos", a);
                return r;
            }
            case "listarMotoboysContratoCliente":
                r.add("motoboysContrato", "C".equals(c.tipo) ? transportadora(p.get("transportadora")).get("motoboysContrato") : new JsonArray());
                return r;
        }
        throw new Falha("Método desconhecido: " + metodo);
    }

    private JsonObject login(Map<String, String> p, HttpExchange ex) {
        Conta c = contas.get(p.getOrDefault("username", "").trim().toLowerCase());
        String senha = p.get("password");
        if (c == null || !(c.senha.equals(senha) || Objects.equals(c.senhaFacebook, senha))) throw new Falha("E-mail ou senha incorretos");
        String token = token();
        sessoes.put(token, c.email);
        ex.getResponseHeaders().add("Set-Cookie", "SESSAO=" + token + "; Path=/");
        JsonObject r = new JsonObject();
        r.addProperty("idTransportadora", c.transportadora);
        if ("C".equals(c.tipo)) r.addProperty("empresa", c.empresa);
        return r;
    }

    private JsonObject cadastrar(Map<String, String> p) {
        Conta c = new Conta();
        c.email = req(p, "new_email").trim().toLowerCase();
        if (!c.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Falha("E-mail inválido");
        if (contas.containsKey(c.email)) throw new Falha("Este e-mail já está cadastrado");
        c.senha = req(p, "new_password");
        if (c.senha.length() < 6) throw new Falha("A senha deve ter ao menos 6 caracteres");
        c.nome = req(p, "new_user_name");
        c.fone = req(p, "new_user_fone");
        c.tipo = req(p, "new_user_type");
        if (!c.tipo.equals("F") && !c.tipo.equals("C")) throw new Falha("Tipo de cadastro inválido");
        if (c.tipo.equals("C")) {
            c.empresa = req(p, "new_company_name");
            c.cnpj = req(p, "new_cnpj").replaceAll("\\D", "");
            if (c.cnpj.length() != 14) throw new Falha("CNPJ inválido");
            c.cidade = req(p, "cidade");
        }
        transportadora(p.get("transportadora"));
        c.transportadora = p.getOrDefault("transportadora", dados.get("transportadoraPadrao").getAsString());
        contas.put(c.email, c);
        return new JsonObject();
    }

    private List<Local> locais(Map<String, String> p) {
        List<Local> ls = new ArrayList<>();
        for (int i = 1; p.containsKey("endereco" + i + "_latitude"); i++) {
            String k = "endereco" + i + "_";
            JsonObject e = new JsonObject();
            e.addProperty("rua", req(p, k + "rua"));
            e.addProperty("numero", p.getOrDefault(k + "numero", ""));
            e.addProperty("complemento", p.getOrDefault(k + "complemento", ""));
            e.addProperty("cep", p.getOrDefault(k + "cep", ""));
            e.addProperty("latitude", num(p, k + "latitude"));
            e.addProperty("longitude", num(p, k + "longitude"));
            e.addProperty("responsavelNome", p.getOrDefault(k + "nome", ""));
            e.addProperty("responsavelTelefone", p.getOrDefault(k + "telefone", ""));
            e.addProperty("comentario", p.getOrDefault(k + "comentario", ""));
            if (num(p, k + "latitude") == 0 && num(p, k + "longitude") == 0) throw new Falha("Endereço " + i + " sem localização");
            Local l = new Local();
            l.endereco = e;
            ls.add(l);
        }
        if (ls.size() < 2) throw new Falha("Informe ao menos dois endereços");
        return ls;
    }

    private JsonObject orcar(Map<String, String> p, JsonObject t, List<Local> ls) {
        if (!contem(t.getAsJsonArray("cidades"), "identificador", req(p, "cidade"))) throw new Falha("Cidade não atendida");
        String tipo = req(p, "tipoServico");
        JsonObject tarifa = t.getAsJsonObject("tarifas").getAsJsonObject(tipo);
        JsonElement habilitado = t.getAsJsonObject("opcoesHabilitadas").get(tipo.replace("ENTREGA_", "").toLowerCase());
        if (tarifa == null || habilitado == null || !habilitado.getAsBoolean()) throw new Falha("Serviço indisponível nesta cidade");
        double km = 0;
        for (int i = 1; i < ls.size(); i++) {
            JsonObject a = ls.get(i - 1).endereco, b = ls.get(i).endereco;
            km += km(a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble(), b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble());
        }
        double valor = tarifa.get("base").getAsDouble() + tarifa.get("km").getAsDouble() * km
                + t.get("adicionalParada").getAsDouble() * Math.max(0, ls.size() - 2);
        LocalDateTime inicio = agora();
        if ("AGENDAMENTO".equals(p.get("necessidade_entrega"))) {
            try {
                inicio = LocalDateTime.parse(req(p, "datahora_agendamento"), AGENDA);
            } catch (DateTimeParseException e) {
                throw new Falha("Data de agendamento inválida");
            }
            if (inicio.isBefore(agora())) throw new Falha("O agendamento deve ser para um horário futuro");
            valor += t.get("taxaAgendamento").getAsDouble();
        }
        if (p.containsKey("voucher")) valor *= 1 - voucher(t, p.get("voucher"), ls.size()) / 100;
        int minutos = (int) Math.ceil(km / t.get("velocidadeMediaKmH").getAsDouble() * 60) + t.get("minutosPorParada").getAsInt() * (ls.size() - 1);
        JsonObject r = new JsonObject();
        r.addProperty("valor", Math.round(valor * 100) / 100.0);
        r.addProperty("distancia", Math.round(km * 100) / 100.0);
        r.addProperty("duracaoEstimadaMinutos", String.valueOf(minutos));
        r.addProperty("horaTermino", inicio.plusMinutes(minutos).format(HORA));
        return r;
    }

    private double voucher(JsonObject t, String codigo, int pontos) {
        for (JsonElement e : t.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("codigo").getAsString().equalsIgnoreCase(codigo.trim())) continue;
            if (LocalDate.now(ZONA).isAfter(LocalDate.parse(v.get("validoAte").getAsString()))) throw new Falha("Cupom expirado");
            int min = v.get("minPontos").getAsInt(), max = v.get("maxPontos").getAsInt();
            if (pontos < min || pontos > max) throw new Falha("Cupom válido para pedidos de " + min + " a " + max + " endereços");
            return v.get("desconto").getAsDouble();
        }
        throw new Falha("Cupom inválido");
    }

    private JsonObject confirmar(Map<String, String> p, Conta c) {
        JsonObject t = transportadora(p.get("transportadora"));
        Pedido o = new Pedido();
        o.locais = locais(p);
        o.orcamento = orcar(p, t, o.locais);
        switch (req(p, "forma_pagamento")) {
            case "DINHEIRO":
                habilitada(t, "dinheiro");
                if (p.containsKey("valorTroco") && Double.parseDouble(p.get("valorTroco")) < o.orcamento.get("valor").getAsDouble())
                    throw new Falha("O valor para troco é menor que o valor do pedido");
                break;
            case "MAQUINA_CARTAO": habilitada(t, "maquinaCartao"); break;
            case "ONLINE_CARTAO_CREDITO": habilitada(t, "cartao"); o.cartao = cartao(p, c); break;
            case "FATURADO": habilitada(t, "faturado"); empresa(c); break;
            case "CONTRATO":
                empresa(c);
                if (p.containsKey("zaldatro_contrato_alocado") && !contem(t.getAsJsonArray("motoboysContrato"), "id", p.get("zaldatro_contrato_alocado")))
                    throw new Falha("Entregador de contrato não encontrado");
                break;
            default: throw new Falha("Forma de pagamento inválida");
        }
        if (p.containsKey("centroCustos")) {
            o.centroCusto = c.centros.stream().filter(k -> k.get("id").getAsString().equals(p.get("centroCustos"))).findFirst()
                    .orElseThrow(() -> new Falha("Centro de custos não encontrado")).get("descricao").getAsString();
        }
        o.id = ++ultimoPedido;
        o.dono = c.email;
        o.transportadora = p.getOrDefault("transportadora", dados.get("transportadoraPadrao").getAsString());
        o.p = new HashMap<>(p);
        o.criado = agora();
        pedidos.put(o.id, o);
        JsonObject r = new JsonObject();
        r.addProperty("entrega", o.id);
        return r;
    }

    private JsonObject cartao(Map<String, String> p, Conta c) {
        if (p.containsKey("cartaoSalvo"))
            return c.cartoes.stream().filter(k -> k.get("id").getAsString().equals(p.get("cartaoSalvo"))).findFirst()
                    .orElseThrow(() -> new Falha("Cartão não encontrado"));
        String numero = req(p, "ccNumero").replaceAll("\\D", "");
        if (numero.length() < 13 || numero.length() > 19) throw new Falha("Número do cartão inválido");
        if (!req(p, "ccVenc").matches("\\d{2}/\\d{2}(\\d{2})?")) throw new Falha("Vencimento do cartão inválido");
        for (JsonObject k : c.cartoes)
            if (k.get("ccNumero").getAsString().equals(numero) && k.get("ccVenc").getAsString().equals(p.get("ccVenc"))) return k;
        String bandeira = numero.startsWith("4") ? "VISA" : numero.startsWith("5") ? "MASTERCARD"
                : numero.startsWith("34") || numero.startsWith("37") ? "AMEX" : "CARTAO";
        JsonObject k = new JsonObject();
        p.forEach((chave, v) -> { if (chave.startsWith("cc") && !chave.equals("ccCodigo")) k.addProperty(chave, v); });
        k.addProperty("ccNumero", numero);
        k.addProperty("id", ++ultimoCartao);
        k.addProperty("descricao", bandeira + " ***** " + numero.substring(numero.length() - 4));
        c.cartoes.add(k);
        return k;
    }

    private JsonObject detalhes(Pedido o) {
        JsonObject t = transportadora(o.transportadora), r = new JsonObject();
        r.add("configTempoEspera", t.get("configTempoEspera"));
        JsonArray locais = new JsonArray();
        int concluidos = 0;
        boolean atual = o.status == 3 && !o.cancelado;
        for (Local l : o.locais) {
            JsonObject e = l.endereco.deepCopy(), pr = new JsonObject();
            e.addProperty("andamento", atual && l.conclusao == null);
            atual &= l.conclusao != null;
            if (l.conclusao != null) concluidos++;
            pr.addProperty("chegouNoLocal", l.chegada != null);
            if (l.chegada != null) {
                pr.addProperty("dataChegada", l.chegada.format(HORA));
                pr.addProperty("tempoEspera", Math.max(0, Duration.between(l.chegada, l.conclusao != null ? l.conclusao : agora()).getSeconds()));
            }
            pr.addProperty("concluido", l.conclusao != null);
            if (l.conclusao != null) pr.addProperty("dataFinalizacao", l.conclusao.format(HORA));
            pr.add("extras", l.extras);
            if (l.caminho != null) {
                pr.addProperty("caminho", l.caminho);
                pr.addProperty("dataAssinatura", l.assinatura.format(HORA));
                pr.addProperty("responsavel", l.responsavel);
            }
            e.add("protocolo", pr);
            locais.add(e);
        }
        r.add("locais", locais);
        r.add("zaldatro", o.zaldatro);
        r.add("status", status(o));
        JsonObject cidade = new JsonObject();
        cidade.addProperty("id", o.p.get("cidade"));
        for (JsonElement e : t.getAsJsonArray("cidades"))
            if (e.getAsJsonObject().get("identificador").getAsString().equals(o.p.get("cidade"))) cidade.add("descricao", e.getAsJsonObject().get("nome"));
        r.add("cidade", cidade);
        if (o.depoimento != null) r.addProperty("depoimento", o.depoimento);
        boolean agendado = "AGENDAMENTO".equals(o.p.get("necessidade_entrega"));
        if (agendado) r.addProperty("dataAgendamentoFormatada", LocalDateTime.parse(o.p.get("datahora_agendamento"), AGENDA).format(DATA_HORA));
        r.addProperty("tipoPagamento", o.p.get("forma_pagamento"));
        r.addProperty("natureza", o.p.get("tipo_atendimento"));
        r.addProperty("tipoServico", o.p.get("tipoServico"));
        r.addProperty("tipoNecessidade", agendado ? "AGENDAMENTO" : "IMEDIATA");
        r.addProperty("enderecosConcluidos", concluidos);
        r.add("valor", o.orcamento.get("valor"));
        r.add("distancia", o.orcamento.get("distancia"));
        if (o.centroCusto != null) r.addProperty("centroCusto", o.centroCusto);
        r.addProperty("cancelado", o.cancelado);
        r.addProperty("cobranca", "ENTREGA".equals(o.p.get("momento_cobranca")) ? 1 : 0);
        r.addProperty("tempoPassadoMin", Duration.between(o.criado, agora()).toMinutes());
        long soma = 0, n = 0;
        for (Pedido x : pedidos.values())
            if (x.transportadora.equals(o.transportadora) && x.alocado != null) {
                soma += Duration.between(x.criado, x.alocado).getSeconds();
                n++;
            }
        r.addProperty("tempoMedioAlocacaoSeg", n > 0 ? soma / n : t.get("tempoMedioAlocacaoSeg").getAsLong());
        return r;
    }

    // ---- helpers ----

    private JsonObject transportadora(String id) {
        JsonObject t = dados.getAsJsonObject("transportadoras").getAsJsonObject(id != null ? id : dados.get("transportadoraPadrao").getAsString());
        if (t == null) throw new Falha("Transportadora não encontrada");
        return t;
    }

    private Pedido pedido(String id, Conta c) {
        Pedido o = pedidos.get(Long.parseLong(id.trim()));
        if (o == null || !o.dono.equals(c.email)) throw new Falha("Pedido não encontrado");
        return o;
    }

    private static JsonObject status(Pedido o) {
        JsonObject s = new JsonObject();
        s.addProperty("id", o.status);
        s.addProperty("descricao", o.cancelado ? "Cancelado" : STATUS[o.status]);
        return s;
    }

    private static void habilitada(JsonObject t, String forma) {
        if (!t.getAsJsonObject("formasPagamentoHabilitadas").get(forma).getAsBoolean()) throw new Falha("Forma de pagamento não aceita");
    }

    private static void empresa(Conta c) {
        if (!"C".equals(c.tipo)) throw new Falha("Forma de pagamento exclusiva de contas de empresa");
    }

    private static boolean contem(JsonArray a, String chave, String valor) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(chave).getAsString().equals(valor)) return true;
        return false;
    }

    private static String req(Map<String, String> p, String chave) {
        String v = p.get(chave);
        if (v == null || v.trim().isEmpty()) throw new Falha("Campo obrigatório não informado: " + chave);
        return v;
    }

    private static double num(Map<String, String> p, String chave) {
        try {
            return Double.parseDouble(req(p, chave).trim());
        } catch (NumberFormatException e) {
            throw new Falha("Valor inválido: " + chave);
        }
    }

    private static String texto(JsonObject o, String chave) { return o.get(chave).getAsString(); }

    private static LocalDateTime agora() { return LocalDateTime.now(ZONA); }

    private String token() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 24; i++) s.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        return s.toString();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // Google's encoded polyline: zig-zag the delta, then 5-bit chunks + 63, continuation bit 0x20.
    private static void codificar(StringBuilder s, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            s.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        s.append((char) (v + 63));
    }
}
