package br.com.brivavel.nfce.job;

/**
 * Dados de um JOB; so usado como tipo do campo OperacaoJob.job.
 */
public class JobData {

}
